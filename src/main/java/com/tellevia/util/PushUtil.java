/*
 * Turns incoming instant messages into one Android status-bar notification. The eagerly created
 * singleton registers itself with MessageEvent, and update passes each TIMMessage to PushNotify.
 * PushNotify skips messages the user sent, muted messages, unsupported kinds and non-group/non-C2C
 * conversations. It then routes custom messages to an article page and other messages to chat, but
 * shows chat only while the app is in the background. Every notification reuses pushId, so each
 * new one replaces the last, and its text shows the count kept in pushNum since the last
 * resetPushNum.
 */
package com.tellevia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tellevia.global.App;
import com.tellevia.model.CustomMessage;
import com.tellevia.model.Message;
import com.tellevia.model.MessageFactory;
import com.tellevia.ui.BrowserActivity;
import com.tellevia.ui.MainActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.zstax.android.R;

import java.util.Observable;
import java.util.Observer;

public class PushUtil implements Observer {

    /**
     * Built when the class loads, so observing starts on the first static access such as
     * getInstance.
     */
    private static PushUtil instance = new PushUtil();
    /**
     * The same id on every notify call means there is at most one visible notification, and reset
     * cancels exactly that one.
     */
    private int pushId = 100;
    /**
     * Static and shared across calls; it grows once per shown notification until resetPushNum sets
     * it back to 0.
     */
    private static int pushNum = 0;
    private static final String TAG = PushUtil.class.getSimpleName();
    public static PushUtil getInstance(){
        return instance;
    }

    /**
     * 构造方法
     */
    private PushUtil(){
        //消息监听
        MessageEvent.getInstance().addObserver(this);
    }



    // 收到消息通知系统通知通知
    private void PushNotify(TIMMessage message) {
        if (message == null) return;

        // Any other conversation type falls through and produces no notification.
        if (message.getConversation().getType() == TIMConversationType.Group ||
                message.getConversation().getType() == TIMConversationType.C2C) {

            if (message.isSelf()) return;

            //消息免打扰
            if (message.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveNotNotify) return;

            String title = "";
            String summary = "";
            // A null result means the factory does not handle this message kind, so nothing is
            // shown.
            Message mMessage = MessageFactory.getMessage(message);

            if (mMessage == null) return;

            NotificationManager mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getContext());

            ILog.e("http","=====推送message=====11===="+mMessage.toString());
            ILog.e("http","=====推送message======22==="+mMessage.getSummary());

            Intent notificationIntent = null;
            if (MessageFactory.getMessage(message) instanceof CustomMessage) {

                TIMMessageOfflinePushSettings settings = message.getOfflinePushSettings();
                // A custom message without offline push settings shows no notification at all.
                if (settings == null) return;
                title = ((CustomMessage) mMessage).getPushTitle();
                summary = ((CustomMessage) mMessage).getPushDescr();
                // Foreground taps open BrowserActivity directly; background taps go through
                // MainActivity with the same extras.
                if (App.getInstance().isAppOnForeground()) {
                    notificationIntent = new Intent(App.getContext(), BrowserActivity.class);

                    ILog.e("http","=====推送message=====BrowserActivity==");

                } else {
                    notificationIntent = new Intent(App.getContext(), MainActivity.class);
                }
                ILog.e("http","=====推送message=====MainActivity=1111111111=");


                notificationIntent.putExtra("pushTo", "article");
                notificationIntent.putExtra("url", ((CustomMessage) mMessage).getPushUrl());
                // Mirrors the target into Session under the same keys as the intent extras.
                Session.getSession().put("pushTo", "article");
                Session.getSession().put("url", ((CustomMessage) mMessage).getPushUrl());
            } else {
                ILog.e("http","=====推送message2=====MainActivity=pushTo---chat-=");
                notificationIntent = new Intent(App.getContext(), MainActivity.class);
                //app是否在前台  在前台不接受通知
                if (App.getInstance().isAppOnForeground()) {
                    // Unlike custom messages, chat messages are dropped while the app is in the
                    // foreground, and pushNum is not incremented.
                    return;
                }
                notificationIntent.putExtra("pushTo", "chat");
                ILog.e("http","=====推送message=====MainActivity=pushTo---chat-=");
                if (message.getSenderGroupMemberProfile() != null) {
                    title = message.getSenderGroupMemberProfile().getNameCard();
                }
                // Falls back from the group name card to the nickname when the card is empty or
                // missing; if both are absent the title stays "".
                if (title.equals("") && message.getSenderProfile() != null) {
                    title = message.getSenderProfile().getNickName();
                }
                summary = mMessage.getSummary();

            }
            ILog.e("http","=====推送message=====notificationIntent=="+notificationIntent.toString()+"--------notificationIntent----"+notificationIntent.getStringExtra("pushTo")
            +"--------url----"+ notificationIntent.getStringExtra("url"));
            // For example, the third shown message since a reset makes the text read "你收到了3条新消息".
            pushNum++;
            //关闭并重启前面的同名Activity。
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 plus FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so a tap always opens the target of the latest message.
            PendingIntent intent = PendingIntent.getActivity(App.getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The visible title is fixed, and the sender name and summary appear only in the
            // ticker text.
            mBuilder.setContentTitle("中税标准")//设置通知栏标题
                    .setContentText("你收到了" + pushNum + "条新消息")
                    .setContentIntent(intent) //设置通知栏点击意图

                    .setTicker(title + ":" + summary) //通知首次出现在通知栏，带上升动画效果的
                    .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                    .setDefaults(Notification.DEFAULT_ALL)//默认声音、震动、闪光
                    .setSmallIcon(R.mipmap.ic_launcher);//设置通知小ICON
            Notification notify = mBuilder.build();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(pushId, notify);

        }


    }

    /**
     * Only resets the counter; the notification stays visible until reset or a tap clears it.
     */
    public static void resetPushNum() {
        pushNum = 0;
    }

    //清除推送通知
    public void reset() {
        NotificationManager mNotificationManager =
                (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(pushId);
    }


    @Override
    public void update(Observable o, Object arg) {
        // Ignores other observables and any argument that is not a TIMMessage.
        if (o instanceof MessageEvent) {
            if (arg instanceof TIMMessage) {
                TIMMessage msg = (TIMMessage) arg;
                if (msg != null) {
                    PushNotify(msg);
                }
            }
        }
    }

}
