// Stand-in for the Xiaomi push SDK (not served by any registry): no Xiaomi server; registration is issued locally and delivered by broadcast, written from the app's calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declare the subclass in the manifest with the actions ACTION_RECEIVE_MESSAGE and
 * ACTION_MESSAGE_ARRIVED. A RECEIVE_MESSAGE intent carries either EXTRA_COMMAND (a command result,
 * e.g. register) or EXTRA_MESSAGE (a notification the user clicked); MESSAGE_ARRIVED carries
 * EXTRA_MESSAGE (a notification shown).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_COMMAND = "mipush_command";
    public static final String EXTRA_MESSAGE = "mipush_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        } else if (intent.hasExtra(EXTRA_COMMAND)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND));
        } else {
            onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        }
    }

    /**
     * All three callbacks are abstract here, so a subclass must override each one; in the SDK they
     * have empty default bodies, and there are further callbacks for pass-through messages and
     * command results.
     */
    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
