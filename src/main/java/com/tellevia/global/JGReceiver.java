/*
 * Receives JPush broadcasts and dispatches on the intent action. A registration stores the
 * registration id in the session, a received notification is only logged, and an opened
 * notification is routed by openNotification. That method parses the extra as JSON, reads a nested
 * ext JSON string and its url, then opens BrowserActivity when the app is in the foreground or
 * MainActivity otherwise. In the background it passes the URL on only when the URL starts with
 * http.
 */
package com.tellevia.global;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tellevia.ui.BrowserActivity;
import com.tellevia.ui.MainActivity;
import com.tellevia.util.ILog;
import com.tellevia.util.Session;

import org.json.JSONObject;

public class JGReceiver extends BroadcastReceiver {

	private static final String TAG = "http";
	private NotificationManager nm;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		ILog.e(TAG, "---------------onReceive -------------1---------------------------");
		// The NotificationManager is fetched once per receiver instance and kept in nm.
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		ILog.e("http", "---------------onReceive -------------2222222222222---------------------------");

		ILog.e("http", "---------------onReceive -------------33333-------------------------");
		ILog.e("http", "onReceive - -------aaaa--------------------"
				+ intent.getAction());

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			ILog.e(TAG, "JPush 用户注册成功");
			// Stored under jPushRegId; a registration intent without the id extra stores null.
			Session.getSession().put("jPushRegId", bundle.getString("cn.jpush.android.REGISTRATION_ID"));

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
				.getAction())) {
			ILog.e(TAG, "接受到推送下来的自定义消息");
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
				.getAction())) {
			ILog.e(TAG, "接受到推送下来的通知");
			receivingNotification(context, bundle);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
				.getAction())) {
			ILog.e(TAG, "用户点击打开了通知");
			openNotification(context, bundle);

		} else {
			ILog.e(TAG, "---------------onReceive -------------444444444444-------------------------");
			ILog.e(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		ILog.e(TAG, " title : " + title);
		String message = bundle
				.getString("cn.jpush.android.ALERT");
		ILog.e(TAG, "message : " + message);
		String extras = bundle
				.getString("cn.jpush.android.EXTRA");
		ILog.e(TAG, "extras : " + extras);

	}

	private void openNotification(Context context, Bundle bundle) {
		String extras = bundle
				.getString("cn.jpush.android.EXTRA");


		try {
			String ext = new JSONObject(extras).optString("ext");
			String pushUrl = new JSONObject(ext).optString("url");
			// In the foreground the URL goes straight to BrowserActivity, with no http check and
			// without touching the session.
			if(App.getInstance().isAppOnForeground()){
				Log.d(TAG,"33333333333"+pushUrl);
				Intent notificationIntent = new Intent(context, BrowserActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("url", pushUrl);
				App.getInstance().getContext().startActivity(notificationIntent);

			}else{
				if (pushUrl.startsWith("http")){
					Log.d("http","11111111111111"+pushUrl);
					Intent notificationIntent = new Intent(context, MainActivity.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The target is passed both as intent extras and as the session keys pushTo
					// and url, so either can be read once MainActivity starts.
					notificationIntent.putExtra("pushTo", "article");
					notificationIntent.putExtra("url", pushUrl);
					Session.getSession().put("pushTo","article");
					Session.getSession().put("url",pushUrl);
					context.startActivity(notificationIntent);
				}else{
					Intent notificationIntent = new Intent(context, MainActivity.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(notificationIntent);
				}

			}
		} catch (Exception e) {
			ILog.e(TAG, "Unexpected: extras is not a valid json", e);
			// Any exception in the try, including malformed JSON or a missing ext, still opens
			// MainActivity so a tap on the notification brings up the app.
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notificationIntent);
			return;
		}

	}
}
