// Stand-in for the Huawei push agent (not served by any registry): no Huawei server; the token is issued locally and delivered by broadcast, written from the app's calls.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Declare the subclass in the manifest with the actions ACTION_REGISTRATION, ACTION_RECEIVE and
 * ACTION_CLICK. REGISTRATION carries EXTRA_TOKEN (and "belongId"); RECEIVE carries EXTRA_MSG (bytes);
 * CLICK carries EXTRA_EVENT (a PushReceiver.Event name) plus the notification extras
 * ("pushNotifyId", "pushMsg"). Every intent's extras are passed on as the Bundle.
 */
public abstract class PushEventReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";
    public static final String EXTRA_EVENT = "event_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, extras.getString(EXTRA_TOKEN), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, extras.getByteArray(EXTRA_MSG), extras);
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onEvent(context, PushReceiver.Event.valueOf(extras.getString(EXTRA_EVENT)), extras);
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

    public abstract void onEvent(Context context, PushReceiver.Event event, Bundle extras);
}
