/*
 * Handles Xiaomi push callbacks. A clicked notification has its content parsed as JSON with a
 * top-level url, and opens BrowserActivity in the foreground or MainActivity otherwise. It falls
 * back to plain MainActivity whenever the content is empty or parsing fails. Arrival and
 * registration results are recorded in the session under mipushContent, each overwriting the last.
 * A successful register result passes the registration id to the Tencent IM SDK as the offline
 * push token.
 */
package com.tellevia.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tellevia.ui.BrowserActivity;
import com.tellevia.ui.MainActivity;
import com.tellevia.util.Session;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    //应用在Imsdk控制台中注册的业务id
    private long mBussId = 4431;
    private final String TAG = "MiPushMessageReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String content = message.toString();
        Log.d(TAG, "onNotificationMessageClicked is called. " + message.toString());
        Session session = Session.getSession();

        // The raw message string is stored before parsing, so it is kept even if parsing fails
        // below.
        session.put("mipushContent", content);
        Log.d(TAG, getSimpleDate()+" "+message.getContent());
        try {
            if (!TextUtils.isEmpty(message.getContent())){
                // getString throws when url is missing, unlike optString, so such a payload falls
                // to the catch and opens plain MainActivity.
                String pushUrl = new JSONObject(message.getContent()).getString("url");
                Log.d(TAG,"4444444444"+pushUrl);
                if(App.getInstance().isAppOnForeground()){
                    Log.d(TAG,"33333333333"+pushUrl);
                    Intent notificationIntent = new Intent(context, BrowserActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.putExtra("url", pushUrl);
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    App.getInstance().getContext().startActivity(notificationIntent);

                }else{
                    // In the background only http URLs are forwarded, as pushTo and url extras;
                    // unlike the other push receivers, nothing is written to the session here.
                    if (pushUrl.startsWith("http")){
                        Log.d(TAG,"11111111111111"+pushUrl);
                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notificationIntent.putExtra("pushTo", "article");
                        notificationIntent.putExtra("url", pushUrl);
                        Log.d(TAG,"2222222222"+pushUrl);
                        App.getInstance().getContext().startActivity(notificationIntent);
                    }else{
                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getContext().startActivity(notificationIntent);
                    }

                }

            }else{
                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().getContext().startActivity(notificationIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,e.toString());
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().getContext().startActivity(notificationIntent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived is called. " + message.toString());
        Session session = Session.getSession();
        session.put("mipushContent", getSimpleDate()+" "+message.toString());
        Log.d(TAG, getSimpleDate()+" "+message.getContent());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult is called. " + message.toString());
        Session session = Session.getSession();
        session.put("mipushContent", getSimpleDate()+" "+message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first command argument, or null when the list is null or empty; for register
        // it is used as the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log = "cmd: " + command + " | arg: " + cmdArg1 + " | result: " + message.getResultCode() + " | reason: " + message.getReason();
        Log.d(TAG, log);

        if ("register".equals(command)) {
            // A result code of 0 is the only one treated as success; any other code leaves mRegId
            // unchanged and registers nothing.
            if(message.getResultCode()==0L){
                mRegId = cmdArg1;
                TIMOfflinePushToken param = new TIMOfflinePushToken(mBussId, mRegId);
                Log.d(TAG, "param: " + param);
                TIMManager.getInstance().setOfflinePushToken(param, null);
            }
        }
        // Logs null when no successful register result has reached this instance.
        Log.d(TAG, "regId: " + mRegId);
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // The hh pattern is a 12-hour clock with no AM/PM marker, so 14:05:09 prints as 02:05:09,
        // the same as 02:05:09 in the morning.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
