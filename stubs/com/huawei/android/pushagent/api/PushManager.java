// Stand-in for the Huawei push agent (not served by any registry): no Huawei server; the token is issued locally and delivered by broadcast, written from the app's calls.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * requestToken issues this app's push token once (kept in its preferences, so it stays the same
 * across starts) and broadcasts it to the app's PushEventReceiver.
 */
public class PushManager {
    public static void requestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hwpush_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        Intent intent = new Intent(PushEventReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushEventReceiver.EXTRA_TOKEN, token);
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }
}
