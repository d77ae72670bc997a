// Stand-in for the Xiaomi push SDK (not served by any registry): no Xiaomi server; registration is issued locally and delivered by broadcast, written from the app's calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * registerPush issues this app's registration id once (kept in its preferences, so it stays the same
 * across starts) and broadcasts the "register" result to the app's PushMessageReceiver.
 */
public class MiPushClient {
    private static final String PREFS = "mipush_standin";

    /**
     * appId and appKey go unused here, whereas MiPush sends them to Xiaomi's servers to obtain the
     * id.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).commit();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null));
        context.sendBroadcast(intent);
    }

    /** Null until registerPush has run. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }

    /**
     * MiPush removes the notifications it has posted, while this does nothing.
     */
    public static void clearNotification(Context context) {
        // The stand-in shows no notifications of its own, so there are none to clear.
    }
}
