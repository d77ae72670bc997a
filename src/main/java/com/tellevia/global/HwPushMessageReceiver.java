/*
 * Handles events from the Huawei push agent. onToken stores the device token in the session and in
 * a static field, then registers it with the Tencent IM SDK as the offline push token. onEvent
 * acts on a notification open or button click: it cancels that notification, stores the raw
 * payload and pulls a URL from it. It then opens BrowserActivity at once when the app is in the
 * foreground, or otherwise leaves the URL in the session.
 */
package com.tellevia.global;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tellevia.ui.BrowserActivity;
import com.tellevia.util.ILog;
import com.tellevia.util.Session;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

import org.json.JSONObject;

public class HwPushMessageReceiver extends PushEventReceiver {

    private final String TAG = "HwPushMessageReceiver";
    private static String mToken = "";
    //应用在Imsdk控制台中注册的业务id
    private long bussid =4432;

    public static String getmToken() {
        return mToken;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Session.getSession().put("huaweiToken",token);
        mToken = token;
        Log.e(TAG, "onToken====>" + content);

        TIMOfflinePushToken param = new TIMOfflinePushToken(bussid, token);
        // The null callback means the outcome of this registration is not observed here.
        TIMManager.getInstance().setOfflinePushToken(param, null);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");
            Log.e(TAG,  content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // A pushNotifyId of 0 is the default used when the extra is absent, so no cancel is
            // attempted.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            String pushContent = extras.getString("pushMsg");
            Session.getSession().put("pushContent",pushContent);
            if (!TextUtils.isEmpty(pushContent) && pushContent.length() > 2){
                // Drops the first and last character; for example "[{}]" becomes "{}". Requiring a
                // length over 2 keeps at least one character, so "[]" is skipped.
                pushContent = pushContent.substring(1, pushContent.length() -1);
                Log.e(TAG,"pushContent===>"+pushContent);

                try {
                    String ext = new JSONObject(pushContent).optString("ext");
                    // optString yields an empty string when ext is missing, and parsing that
                    // throws, which lands in the catch below.
                    String pushUrl = new JSONObject(ext).optString("url");
                    Session.getSession().put("pushTo","article");
                    Session.getSession().put("url",pushUrl);
                    if(App.getInstance().isAppOnForeground()){
                        Log.e(TAG,"33333333333"+pushUrl);
                        Intent notificationIntent = new Intent(context, BrowserActivity.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notificationIntent.putExtra("url", pushUrl);
                        // Started with FLAG_ACTIVITY_NEW_TASK, which Android requires when an
                        // activity is started from a non-activity context.
                        App.getInstance().getContext().startActivity(notificationIntent);

                    }else{
                        if (pushUrl.startsWith("http")){
                            Log.e(TAG,"11111111111111"+pushUrl);
                            Session.getSession().put("pushTo","article");
                            Session.getSession().put("url",pushUrl);
                        }

                    }
                    // Returning here skips the final log, so only a parse failure or a too-short
                    // payload reaches it.
                    return;
                } catch (Exception e) {
                    ILog.e(TAG, "Unexpected: extras is not a valid json", e);
                }
            }

            Log.e(TAG, content);
        }
    }
}
