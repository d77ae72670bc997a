/*
 * Receives instant-messaging SDK callbacks for new and revoked messages, stores them through
 * MessageHandler, keeps conversation rows in ConversationHandler up to date, and passes each event
 * on to java.util.Observable observers. One lazily created instance registers itself as a message
 * listener when constructed, and init sets it as the revoke listener on the user config. The
 * static context and vid are read by every callback, so they must be set before messages arrive.
 * For a new message the flow is: store it by type, create a missing conversation asynchronously,
 * then notify observers. For a revocation it marks the matching stored message, notifies observers
 * and sends a broadcast. clear unregisters the instance and drops it.
 */
package com.tencent.qcloud.presentation.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.CustomMsg;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.tencent.qcloud.presentation.msg.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 消息事件分发
 */
public class MessageEvent extends Observable implements TIMMessageListener,TIMMessageRevokedListener{
    /**
     * Shared by all callbacks: each MessageHandler and ConversationHandler is built with it, and
     * it sends the revoke broadcast.
     */
    public static Context context;
    /**
     * Passed to DBMessage.init and used as the first key in getConversation, so stored messages
     * and conversations are tied to this value.
     */
    public  static String vid;
    /**
     * volatile makes the double-checked locking in getInstance work: without it another thread
     * could see a reference to an object that is not fully built.
     */
    private static volatile MessageEvent instance;

    /**
     * Private, so getInstance is the only way to create an instance. Creating one also registers
     * it with the SDK.
     */
    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * Shared group-detail callback used by the GroupTips branch. Each returned group that already
     * has a stored conversation gets its member count, name and face URL refreshed and saved.
     * Groups with no stored row are skipped. Errors are ignored.
     */
    TIMValueCallBack<List<TIMGroupDetailInfo>> cb=new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
        @Override
        public void onError(int code, String desc)
        {
            //错误码code和错误描述desc，可用于定位请求失败原因
            //错误码code含义请参见错误码表
        }
        @Override
        public void onSuccess(List<TIMGroupDetailInfo> result)
        {
            for(TIMGroupDetailInfo info : result)
            {
                //遍历获取群资料
                ConversationHandler conversationHandler=new ConversationHandler(context);
                DBConversation con=conversationHandler.getConversation(vid,info.getGroupId());
                if(con!=null)
                {
                    con.setMemberNum(info.getMemberNum());
                    con.setNickname(info.getGroupName());
                    con.setProtrait(info.getFaceUrl());
                    conversationHandler.saveConversation(con);
                    // Notifies observers with a null argument, so observers must accept null as a
                    // "conversation data changed" signal.
                    MessageEvent.this.onNewMessage(null);
                }
            }
        }
    };

    /**
     * Turns off auto report and sets this object as the revoke listener. Both settings are made on
     * the returned wrapper, so that wrapper is the config to pass on.
     */
    public TIMUserConfig init(TIMUserConfig userConfig) {
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig);
        ext.enableAutoReport(false)
                .setMessageRevokedListener(this);
        return ext;
    }
    /**
     * 获取单例
     */
    public static  MessageEvent getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each building an instance, and each instance would
        // register its own listener.
        if (instance == null){
            synchronized (MessageEvent.class){
                if (instance == null){
                    instance = new MessageEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 有新消息回调
     * @param msgs
     * @return
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        for (TIMMessage item : msgs)
        {
            // Only the type of element 0 picks the branch. A GroupSystem message reuses the stored
            // row with the same msg id, or starts a new one, and then saves it.
            if(item.getElement(0).getType() == TIMElemType.GroupSystem)
            {
                MessageHandler messageHandler = new MessageHandler(context);
                DBMessage dbMessage=messageHandler.getMessage(item.getMsgId());
                if(dbMessage==null)
                {
                    dbMessage=new DBMessage();
                }
                dbMessage.setMessage(item);
                dbMessage.init(MessageEvent.vid);
                messageHandler.saveMessage(dbMessage);
            }
            else if(item.getElement(0).getType() == TIMElemType.GroupTips){
                // For a group tip, the stored conversation's member count and name are updated
                // from the tip right away. A detail request then follows, and cb later also fills
                // in the face URL. The tip message is stored as well.
                TIMGroupTipsElem elem = (TIMGroupTipsElem) item.getElement(0);
                ConversationHandler conversationHandler = new ConversationHandler(context);
                DBConversation con = conversationHandler.getConversation(MessageEvent.vid, elem.getGroupId());
                if (con != null) {
                    con.setMemberNum(elem.getMemberNum());
                    con.setNickname(elem.getGroupName());
                    conversationHandler.saveConversation(con);
                    List<String> groups=new ArrayList<>();
                    groups.add(elem.getGroupId());
                    TIMGroupManagerExt.getInstance().getGroupDetailInfo(groups, cb);
                }

                MessageHandler messageHandler = new MessageHandler(context);
                DBMessage dbMessage=messageHandler.getMessage(item.getMsgId());
                if(dbMessage==null)
                {
                    dbMessage=new DBMessage();
                }
                dbMessage.setMessage(item);
                dbMessage.init(MessageEvent.vid);
                messageHandler.saveMessage(dbMessage);
            }
            else if (item.getElement(0).getType() == TIMElemType.Custom) {
                // The custom payload is parsed in two layers: the bytes are read as JSON
                // QuoteData, and its actionParam string is read as JSON CustomMsg. Any parse
                // failure is swallowed and leaves cm null.
                TIMCustomElem custom = (TIMCustomElem) item.getElement(0);
                CustomMsg cm = null;
                try {
                    Gson gson=new Gson();
                    QuoteData qd = gson.fromJson(new String(custom.getData()), QuoteData.class);
                    if (qd != null) {
                        cm = gson.fromJson(qd.getActionParam(), CustomMsg.class);
                    }
                } catch (Exception e) {

                }
                // Only userAction 1001 is stored. Other custom messages are not saved, but they
                // still go through the conversation check and observer notification below.
                if (cm != null && cm.getUserAction()==1001) {
                    MessageHandler messageHandler = new MessageHandler(context);
                    DBMessage dbMessage = messageHandler.getMessage(item.getMsgId());
                    if (dbMessage == null) {
                        dbMessage = new DBMessage();
                    }
                    dbMessage.setMessage(item);
                    dbMessage.init(MessageEvent.vid);
                    messageHandler.saveMessage(dbMessage);
                }
            }
            else
            {
                // All remaining element types are stored the same way as GroupSystem.
                MessageHandler messageHandler=new MessageHandler(context);
                DBMessage dbMessage=messageHandler.getMessage(item.getMsgId());
                if(dbMessage==null)
                {
                    dbMessage=new DBMessage();
                }
                dbMessage.setMessage(item);
                dbMessage.init(MessageEvent.vid);
                messageHandler.saveMessage(dbMessage);
            }

            // Runs for every message, whatever branch it took. A conversation row is created only
            // when none exists for this vid and peer. For a group conversation, the peer is the
            // group id.
            ConversationHandler conversationHandler=new ConversationHandler(context);
            DBConversation con=conversationHandler.getConversation(MessageEvent.vid,item.getConversation().getPeer());
            if(con==null) {
                List<String> users = new ArrayList<>();
                users.add(item.getConversation().getPeer());
                switch (item.getConversation().getType()) {
                    case C2C: {
                        // C2C: one conversation row is saved per returned profile, with its
                        // nickname and face URL. Failures are only logged, so no row is created
                        // and the next message from this peer retries.
                        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
                            @Override
                            public void onError(int code, String s) {
                                Log.e("http", "getUsersProfile failed: " + code + " desc");
                                return;
                            }

                            @Override
                            public void onSuccess(List<TIMUserProfile> result) {
                                Log.e("http", "getUsersProfile succ");
                                for (TIMUserProfile res : result) {
                                    DBConversation con = new DBConversation();
                                    con.setPeer(item.getConversation().getPeer());
                                    con.setVid(MessageEvent.vid);
                                    con.setType(DBMessage.C2C);
                                    con.setNickname(res.getNickName());
                                    con.setProtrait(res.getFaceUrl());
                                    conversationHandler.saveConversation(con);
                                }
                            }
                        });
                        break;
                    }
                    case Group: {
                        // Group: the same one-item list is sent as a group id list. The new row
                        // also records the member count.
                        TIMGroupManagerExt.getInstance().getGroupDetailInfo(users, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                            @Override
                            public void onError(int code, String desc) {

                            }

                            @Override
                            public void onSuccess(List<TIMGroupDetailInfo> info) {
                                for (TIMGroupDetailInfo res : info) {
                                    Log.e("http", "info.getMemberNum()==>" + res.getMemberNum());
                                    DBConversation con = new DBConversation();
                                    con.setPeer(item.getConversation().getPeer());
                                    con.setVid(MessageEvent.vid);
                                    con.setType(DBMessage.Group);
                                    con.setNickname(res.getGroupName());
                                    con.setProtrait(res.getFaceUrl());
                                    con.setMemberNum(res.getMemberNum());
                                    conversationHandler.saveConversation(con);
                                }
                            }
                        });
                        break;
                    }
                    // Other conversation types get no stored conversation.
                    default: {
                        break;
                    }
                }
            }

            // Observable.notifyObservers does nothing unless setChanged was called first.
            // Observers get the message before the async conversation creation above has finished.
            setChanged();
            notifyObservers(item);
        }
        return false;
    }

    /**
     * 主动产生一条新消息
     * @param msg
     */
    public void onNewMessage(TIMMessage msg) {
        // Notifies observers without storing anything. Called from cb with null after a group
        // refresh.
        setChanged();
        notifyObservers(msg);
    }

    public void clear(){
        // The next getInstance call creates a new instance, which registers its own listener.
        TIMManager.getInstance().removeMessageListener(this);
        // Observers added to the old instance are not carried over to the new one.
        instance = null;
    }

    @Override
    public void onMessageRevoked(TIMMessageLocator locator) {
        //收到消息被撤回的通知
        sysMsg(locator);
        // The database update in sysMsg finishes later, inside SDK callbacks. Observers and
        // receivers of the REVOKE broadcast can therefore run before the revoked message is
        // marked.
        setChanged();
        notifyObservers(locator);
        context.sendBroadcast(new Intent("android.intent.action.REVOKE"));

    }

    private void sysMsg(final TIMMessageLocator locator) {
        // Every local conversation is searched, because the locator alone is not used to pick one.
        // With no conversations, nothing is stored.
        List<TIMConversation> convs =TIMManagerExt.getInstance().getConversationList();
        if(convs!=null&&convs.size()>0)
        {
            // One handler is shared by the searches of all conversations.
            MessageHandler messageHandler=new MessageHandler(context);
            for(TIMConversation conv:convs)
            {
                sysMsg(conv,null,messageHandler,locator);
            }
        }
    }
    private static void sysMsg(TIMConversation conversation,TIMMessage lastMsg, final MessageHandler messageHandler, final TIMMessageLocator locator)
    {
        TIMConversationExt conExt = new TIMConversationExt(conversation);
        // Asks for up to 5000 messages, passing null as the anchor message. A revoked message
        // outside what this call returns is never marked.
        conExt.getMessage(5000, null, new TIMValueCallBack<List<TIMMessage>>() {//获取此会话的消息
            @Override
            public void onError(int i, String s) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code含义请参见错误码表
                Log.d("http", "get message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                //获取消息成功
                if(timMessages!=null&&timMessages.size()>0)
                {
                    int len=timMessages.size();
                    // Stops at the first message that matches the locator. It is saved with status
                    // 6 and replacement text in place of its content.
                    for(int i=0;i<len;i++) {
                        TIMMessageExt mx = new TIMMessageExt(timMessages.get(i));
                        if (mx.checkEquals(locator)) {

                            DBMessage m = messageHandler.getMessage(timMessages.get(i).getMsgId());
                            if (m == null) {
                                m = new DBMessage();
                            }
                            m.setMessage(timMessages.get(i));
                            m.setStatus(6);
                            // The display name starts as the sender id. It is replaced by the C2C
                            // nickname or the group name card when that value is present and
                            // non-empty. For example, a group sender with an empty name card keeps
                            // their id.
                            String str = timMessages.get(i).getSender();
                            if (timMessages.get(i).getConversation().getType() == TIMConversationType.C2C && timMessages.get(i).getSenderProfile() != null && !TextUtils.isEmpty(timMessages.get(i).getSenderProfile().getNickName())) {
                                str = timMessages.get(i).getSenderProfile().getNickName();
                            } else if (timMessages.get(i).getConversation().getType() == TIMConversationType.Group && timMessages.get(i).getSenderGroupMemberProfile() != null && !TextUtils.isEmpty(timMessages.get(i).getSenderGroupMemberProfile().getNameCard())) {
                                str = timMessages.get(i).getSenderGroupMemberProfile().getNameCard();
                            }

                            // Your own messages get a second-person notice. Other senders'
                            // messages get the chosen name followed by the "recalled a message"
                            // suffix.
                            if (timMessages.get(i).isSelf())
                            {
                                m.setText("你撤回了一条消息");
                            }
                            else
                            {
                                m.setText(str+" 撤回了一条消息");
                            }

                            messageHandler.saveMessage(m);
                            break;
                        }
                    }
                }
            }

        });
    }
}
