// Stand-in for the JPush Android SDK (the registry serves only JPush's server-side client): no JPush server; the registration id is issued locally and delivered by broadcast, written from the app's calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * init issues this app's registration id once (kept in its preferences, so it stays the same across
 * starts) and broadcasts cn.jpush.android.intent.REGISTRATION with extra
 * cn.jpush.android.REGISTRATION_ID to the app's receiver.
 */
public class JPushInterface {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        // Debug mode here only adds one log line for the registration id in init, while the real
        // SDK turns on its own verbose logging.
        debug = debugMode;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("regId", regId).commit();
        }
        if (debug) Log.d("JPush", "registration id " + regId);
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", regId);
        context.sendBroadcast(intent);
    }

    public static void stopPush(Context context) {
        // The stand-in keeps no push connection, so there is nothing to stop.
    }
}
