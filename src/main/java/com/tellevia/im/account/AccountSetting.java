/*
 * Pushes the local account's profile to the Tencent IM service and copies conversation data from
 * the IM SDK into the local database. Both sync entry points run on an AsyncTask: they read the
 * SDK conversation list and the latest Account, split peers into C2C user ids and group ids, then
 * fetch user profiles and, once that request ends either way, group details. The results are
 * written as nickname, avatar and member count into DBConversation rows through
 * ConversationHandler. sysChatMsg also stores each conversation's messages through sysMsg and
 * MessageHandler. All saving happens in SDK callbacks, after doInBackground has already returned.
 */
package com.tellevia.im.account;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tellevia.ui.ChatActivity;
import com.tellevia.util.ILog;
import com.tellevia.util.StringHandler;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.tencent.qcloud.presentation.msg.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class AccountSetting {
    /**
     * Only a non-empty nickname or portrait is put into the request, so a blank field is not sent;
     * the allow-any friend setting is sent every time. The result is only logged and nothing is
     * stored locally.
     */
    public static void updateSelfAccount(final Account account) {
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        if(!StringHandler.isEmpty(account.getNickname())) {
            param.setNickname(account.getNickname());
        }
        if(!StringHandler.isEmpty(account.getProtrait())) {
            param.setFaceUrl(account.getProtrait());
        }
        //设置加好友类型为允许任何人加好友
        param.setAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY);

        // The call returns at once; the callback reports the outcome later.
        TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                ILog.e("http", "修改用户信息失败：" + code + " - " + desc);
            }

            @Override
            public void onSuccess() {
                ILog.e("http", "修改用户信息成功");
                ILog.e("http", "account : " + new Gson().toJson(account));
            }
        });
    }

    /**
     * Opens the chat screen for a C2C or group conversation; any other conversation type does
     * nothing. Navigation uses only context, identify and type.
     */
    public static void chat(Context context, String remark, final String identify, final TIMConversationType type) {
        List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();

        TIMAddFriendRequest req = new TIMAddFriendRequest(identify);
        req.setAddWording("add me");
        req.setRemark(remark);
        reqList.add(req);

        if (type == TIMConversationType.C2C) {
            ChatActivity.navToChat(context, identify, type);
        } else if (type == TIMConversationType.Group) {
            ChatActivity.navToChat(context, identify, type);
        }
    }

    /**
     * Full sync: the same conversation refresh as sysPeers, plus a message download for every
     * conversation. The context is captured by the background task and handed to each handler.
     */
    public static void sysChatMsg(final Context context) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            protected Object doInBackground(Object... objects) {
                // The handlers are built on the background thread, and their database work runs
                // here and inside the SDK callbacks.
                AccountHandler accountHandler = new AccountHandler(context);
                final ConversationHandler conversationHandler = new ConversationHandler(context);
                final MessageHandler messageHandler = new MessageHandler(context);
                //获取会话列表
                final List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
                //获取当前用户
                final Account account = accountHandler.getLastAccount();
                //获取用户的好友昵称
                List<String> users = new ArrayList<>();
                //获取群组名称
                List<String> groups = new ArrayList<>();

                // With an empty or null list, nothing is requested or saved.
                if (list != null && list.size() > 0) {
                    for (TIMConversation conversation : list) {
                        // Only C2C and Group peers are collected for the profile and group
                        // lookups; other types are skipped there but still get their messages
                        // synced.
                        switch (conversation.getType()) {
                            case C2C: {//识别为C2C会话
                                users.add(conversation.getPeer());
                                break;
                            }
                            case Group: {//识别为群组会话
                                groups.add(conversation.getPeer());
                                break;
                            }
                            default:
                                break;
                        }
                        // Each conversation starts its own asynchronous message fetch, independent
                        // of the profile and group requests.
                        sysMsg(conversation, null, messageHandler, account.getVid());
                    }

                    // Defined before the profile request because both outcomes of that request
                    // chain into the group lookup with this callback. Errors are dropped without
                    // logging.
                    TIMValueCallBack<List<TIMGroupDetailInfo>> cb = new TIMValueCallBack<List<TIMGroupDetailInfo>>() {

                        @Override
                        public void onError(int code, String desc) {

                        }

                        @Override
                        public void onSuccess(List<TIMGroupDetailInfo> infoList) {
                            // Matches each returned group to its conversation by peer id, stopping
                            // at the first match; with 3 groups and 10 conversations that is at
                            // most 30 comparisons.
                            for (TIMGroupDetailInfo info : infoList) {
                                for (TIMConversation conversation : list) {
                                    if (conversation.getPeer().equals(info.getGroupId())) {
                                        DBConversation con = conversationHandler.getConversation(account.getVid(), conversation.getPeer());

                                        // A new row is built only when none exists for this vid
                                        // and peer; an existing row keeps its other fields and has
                                        // its name, avatar and member count refreshed.
                                        if (con == null) {
                                            con = new DBConversation();
                                            con.setPeer(conversation.getPeer());
                                            con.setVid(account.getVid());
                                            con.setType(DBMessage.Group);
                                        }
                                        con.setNickname(info.getGroupName());
                                        con.setProtrait(info.getFaceUrl());
                                        con.setMemberNum(info.getMemberNum());
                                        conversationHandler.saveConversation(con);

                                        break;
                                    }
                                }
                            }
                        }
                    };

                    // Group details are requested only after this call reports back, so group rows
                    // are saved after user rows.
                    TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
                        @Override
                        public void onError(int code, String desc) {
                            //错误码code和错误描述desc，可用于定位请求失败原因
                            Log.e("http", "getUsersProfile failed: " + code + " desc");
                            // A failed profile lookup still lets group info be synced.
                            TIMGroupManagerExt.getInstance().getGroupDetailInfo(groups, cb);
                        }

                        @Override
                        public void onSuccess(List<TIMUserProfile> result) {
                            Log.e("http", "getUsersProfile succ");
                            for (TIMUserProfile res : result) {
                                Log.e("http", "res : " + new Gson().toJson(res));

                                for (TIMConversation conversation : list) {
                                    // Matched on the user identifier, the same value collected as
                                    // the C2C peer above.
                                    if (conversation.getPeer().equals(res.getIdentifier())) {
                                        DBConversation con = conversationHandler.getConversation(account.getVid(), conversation.getPeer());

                                        if (con == null) {
                                            con = new DBConversation();
                                            con.setPeer(conversation.getPeer());
                                            con.setVid(account.getVid());
                                            con.setType(DBMessage.C2C);
                                        }
                                        // Nickname and avatar are overwritten on every sync,
                                        // including for rows that already existed.
                                        con.setNickname(res.getNickName());
                                        con.setProtrait(res.getFaceUrl());
                                        conversationHandler.saveConversation(con);

                                        break;
                                    }
                                }
                            }

                            // Chained here rather than issued in parallel, so the two result sets
                            // are written one after the other.
                            TIMGroupManagerExt.getInstance().getGroupDetailInfo(groups, cb);
                        }
                    });
                }
                // Returns at once; the saves happen later in callbacks, so onPostExecute does not
                // mark the end of the sync.
                return null;
            }
        }.execute();
    }

    /**
     * Copies up to 5000 messages of one conversation into the local store, requesting them with no
     * anchor message.
     */
    private static void sysMsg(final TIMConversation conversation, final TIMMessage lastMsg, final MessageHandler messageHandler, final String vid) {
        TIMConversationExt conExt = new TIMConversationExt(conversation);
        //获取此会话的消息
        conExt.getMessage(5000, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Log.d("http", "get message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                // An empty or null result saves nothing.
                if (msgs != null && msgs.size() > 0) {
                    DBMessage msg;
                    int len = msgs.size();
                    for (int i = 0; i < len; i++) {
                        // Looks up by message id so that a message already stored is updated in
                        // place rather than stored twice.
                        msg = messageHandler.getMessage(msgs.get(i).getMsgId());
                        if (msg == null) {
                            msg = new DBMessage();
                        }

                        msg.setMessage(msgs.get(i));
                        // The SDK message is attached first and init(vid) runs after it, tying the
                        // record to the current account before it is saved.
                        msg.init(vid);

                        messageHandler.saveMessage(msg);
                    }
                }
            }
        });
    }


    /**
     * Same conversation refresh as sysChatMsg but without fetching messages: only DBConversation
     * rows for C2C users and groups are created or updated.
     */
    public static void sysPeers(final Context context) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            protected Object doInBackground(Object... objects) {
                AccountHandler accountHandler = new AccountHandler(context);
                final ConversationHandler conversationHandler = new ConversationHandler(context);

                //获取会话列表
                final List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
                //获取当前用户
                final Account account = accountHandler.getLastAccount();
                //获取用户的好友昵称
                List<String> users = new ArrayList<>();
                //获取群组名称
                List<String> groups = new ArrayList<>();

                // With an empty or null list, nothing is requested or saved.
                if (list != null && list.size() > 0) {
                    for (TIMConversation conversation : list) {
                        switch (conversation.getType()) {
                            case C2C: {//识别为C2C会话
                                users.add(conversation.getPeer());
                                break;
                            }
                            case Group: {//识别为群组会话
                                groups.add(conversation.getPeer());
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    // Errors from the group lookup are dropped without logging.
                    TIMValueCallBack<List<TIMGroupDetailInfo>> cb = new TIMValueCallBack<List<TIMGroupDetailInfo>>() {

                        @Override
                        public void onError(int code, String desc) {

                        }

                        @Override
                        public void onSuccess(List<TIMGroupDetailInfo> infoList) {
                            // Each group is matched to its conversation by peer id; break stops
                            // the inner loop at the first match.
                            for (TIMGroupDetailInfo info : infoList) {
                                for (TIMConversation conversation : list) {
                                    if (conversation.getPeer().equals(info.getGroupId())) {
                                        DBConversation con = conversationHandler.getConversation(account.getVid(), conversation.getPeer());

                                        // A new Group row is created only when none exists for
                                        // this vid and peer.
                                        if (con == null) {
                                            con = new DBConversation();
                                            con.setPeer(conversation.getPeer());
                                            con.setVid(account.getVid());
                                            con.setType(DBMessage.Group);
                                        }
                                        con.setNickname(info.getGroupName());
                                        con.setProtrait(info.getFaceUrl());
                                        con.setMemberNum(info.getMemberNum());
                                        conversationHandler.saveConversation(con);

                                        break;
                                    }
                                }
                            }
                        }
                    };

                    // Group details follow only after this request reports back, on success or
                    // failure.
                    TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
                        @Override
                        public void onError(int code, String desc) {
                            //错误码code和错误描述desc，可用于定位请求失败原因
                            Log.e("http", "getUsersProfile failed: " + code + " desc");
                            // Group info is still synced when the profile lookup fails.
                            TIMGroupManagerExt.getInstance().getGroupDetailInfo(groups, cb);
                        }

                        @Override
                        public void onSuccess(List<TIMUserProfile> result) {
                            Log.e("http", "getUsersProfile succ");
                            for (TIMUserProfile res : result) {
                                Log.e("http", "res : " + new Gson().toJson(res));

                                for (TIMConversation conversation : list) {
                                    if (conversation.getPeer().equals(res.getIdentifier())) {
                                        DBConversation con = conversationHandler.getConversation(account.getVid(), conversation.getPeer());

                                        // A new C2C row is created only when none exists for this
                                        // vid and peer; existing rows just get their name and
                                        // avatar refreshed.
                                        if (con == null) {
                                            con = new DBConversation();
                                            con.setPeer(conversation.getPeer());
                                            con.setVid(account.getVid());
                                            con.setType(DBMessage.C2C);
                                        }
                                        con.setNickname(res.getNickName());
                                        con.setProtrait(res.getFaceUrl());
                                        conversationHandler.saveConversation(con);

                                        break;
                                    }
                                }
                            }

                            // Issued after all user rows from this result have been saved.
                            TIMGroupManagerExt.getInstance().getGroupDetailInfo(groups, cb);
                        }
                    });

                }
                // Returns before any callback has run, so the saved rows appear some time after
                // the task finishes.
                return null;
            }
        }.execute();
    }
}
