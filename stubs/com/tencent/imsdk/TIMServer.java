// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The IM server, kept in this process: users' profiles, groups and their members, and each user's
 * conversations with that user's own copy of every message. The public static methods marked "server side"
 * are for tests, which play the other users; the rest serve the SDK classes. Callbacks run on the main looper.
 */
public final class TIMServer {
    public static final int ERR_FILE = 6004;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_NOT_SENDER = 6223;
    public static final int ERR_NO_GROUP = 10010;

    private static final Gson gson = new Gson();
    private static final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, Map<TIMConversation, List<TIMMessage>>> boxes = new HashMap<>();
    /** "user\nmsgId" of the messages each user has read. */
    private static final Set<String> read = new HashSet<>();
    private static TIMOfflinePushToken pushToken;
    private static String pushUser = "";

    private static class Group {
        String name;
        String faceUrl;
        List<String> members;
    }

    private TIMServer() {
    }

    /** Server side: forgets every user, group, message and push token, and logs this device out. */
    public static synchronized void reset() {
        profiles.clear();
        groups.clear();
        boxes.clear();
        read.clear();
        pushToken = null;
        pushUser = "";
        TIMManager.getInstance().loginUser = "";
    }

    /** Server side: creates the user if new and sets the nickname and avatar. */
    public static synchronized void setProfile(String id, String nickName, String faceUrl) {
        TIMUserProfile p = user(id);
        p.nickName = nickName;
        p.faceUrl = faceUrl;
    }

    /** Server side: a copy of the user's profile, or null for an unknown user. */
    public static synchronized TIMUserProfile getProfile(String id) {
        TIMUserProfile p = profiles.get(id);
        return p == null ? null : p.copy();
    }

    /**
     * Server side: makes the group, owned by the first member. Every member gets a "created" system message
     * (GroupSystem elem, TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE) in the group's conversation.
     */
    public static void createGroup(String groupId, String name, String faceUrl, String... members) {
        TIMMessage msg = new TIMMessage();
        synchronized (TIMServer.class) {
            Group g = new Group();
            g.name = name;
            g.faceUrl = faceUrl;
            g.members = new ArrayList<>(Arrays.asList(members));
            groups.put(groupId, g);
            for (String m : members) {
                user(m);
            }
            msg.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE, groupId, user(members[0]).copy()));
        }
        send(members[0], new TIMConversation(TIMConversationType.Group, groupId), msg, null, true);
    }

    /** Server side: another user sends msg (C2C to peer, or to group peer); returns msg, now the sender's copy. */
    public static TIMMessage sendAs(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        send(sender, new TIMConversation(type, peer), msg, null, false);
        return msg;
    }

    /** Server side: the user's conversations, in the order they began. */
    public static synchronized List<TIMConversation> conversations(String user) {
        Map<TIMConversation, List<TIMMessage>> box = boxes.get(user);
        return box == null ? new ArrayList<>() : new ArrayList<>(box.keySet());
    }

    /** Server side: the user's copies of the messages of one conversation, oldest first. */
    public static synchronized List<TIMMessage> messages(String user, TIMConversationType type, String peer) {
        Map<TIMConversation, List<TIMMessage>> box = boxes.get(user);
        List<TIMMessage> list = box == null ? null : box.get(new TIMConversation(type, peer));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Server side: the offline push token last registered from this device, and whose pushes it gets. */
    public static synchronized TIMOfflinePushToken pushToken() {
        return pushToken;
    }

    public static synchronized String pushUser() {
        return pushUser;
    }

    /** Server side: user revokes msg (only its sender may); every copy becomes HasRevoked and the logged-in
     *  user, if the message is in one of their conversations, gets onMessageRevoked. cb may be null. */
    public static void revoke(String by, TIMMessage msg, TIMCallBack cb) {
        boolean concerned;
        synchronized (TIMServer.class) {
            // Only the sender is checked, with no age limit; the IM service by default refuses to
            // revoke a message older than two minutes.
            if (!by.equals(msg.sender)) {
                fail(cb, ERR_NOT_SENDER, "only the sender can revoke a message");
                return;
            }
            msg.status = TIMMessageStatus.HasRevoked;
            concerned = false;
            String login = TIMManager.getInstance().getLoginUser();
            for (Map.Entry<String, Map<TIMConversation, List<TIMMessage>>> box : boxes.entrySet()) {
                for (List<TIMMessage> list : box.getValue().values()) {
                    for (TIMMessage m : list) {
                        if (m.msgId.equals(msg.msgId)) {
                            m.status = TIMMessageStatus.HasRevoked;
                            concerned |= box.getKey().equals(login);
                        }
                    }
                }
            }
        }
        ok(cb);
        TIMUserConfig cfg = TIMManager.getInstance().getUserConfig();
        if (concerned && cfg instanceof TIMUserConfigMsgExt) {
            TIMMessageRevokedListener l = ((TIMUserConfigMsgExt) cfg).getMessageRevokedListener();
            TIMMessageLocator locator = new TIMMessageLocator(msg.msgId);
            if (l != null) {
                post(() -> l.onMessageRevoked(locator));
            }
        }
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(TIMCallBack cb) {
        if (cb != null) {
            post(cb::onSuccess);
        }
    }

    static void fail(TIMCallBack cb, int code, String desc) {
        if (cb != null) {
            post(() -> cb.onError(code, desc));
        }
    }

    public static synchronized boolean deleteConversation(String user, TIMConversationType type, String peer) {
        Map<TIMConversation, List<TIMMessage>> box = boxes.get(user);
        return box != null && box.remove(new TIMConversation(type, peer)) != null;
    }

    /** Deletes the user's copy of msg. */
    public static synchronized boolean remove(String user, TIMMessage msg) {
        boolean removed = false;
        Map<TIMConversation, List<TIMMessage>> box = boxes.get(user);
        if (box != null) {
            for (List<TIMMessage> list : box.values()) {
                removed |= list.removeIf(m -> m.msgId.equals(msg.msgId));
            }
        }
        return removed;
    }

    /** A message its user sent counts as read; received ones once reported (autoReport). */
    public static synchronized boolean isRead(String user, TIMMessage msg) {
        return read.contains(user + "\n" + msg.msgId);
    }

    public static synchronized void markRead(String user, List<TIMMessage> msgs) {
        for (TIMMessage m : msgs) {
            read.add(user + "\n" + m.msgId);
        }
    }

    /** The known groups among ids. */
    public static synchronized List<TIMGroupDetailInfo> groupInfos(List<String> ids) {
        List<TIMGroupDetailInfo> out = new ArrayList<>();
        for (String id : ids) {
            Group g = groups.get(id);
            if (g != null) {
                out.add(new TIMGroupDetailInfo(id, g.name, g.faceUrl, g.members.size()));
            }
        }
        return out;
    }

    /** The group's members, or null if there is no such group. */
    public static synchronized List<TIMGroupMemberInfo> groupMembers(String groupId) {
        Group g = groups.get(groupId);
        if (g == null) {
            return null;
        }
        List<TIMGroupMemberInfo> out = new ArrayList<>();
        for (String m : g.members) {
            out.add(new TIMGroupMemberInfo(m));
        }
        return out;
    }

    /** A "download": files stay in this process, so the sender's file is copied to dst. */
    public static void copy(String src, String dst, TIMCallBack cb) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            fail(cb, ERR_FILE, e.toString());
            return;
        }
        ok(cb);
    }

    static synchronized List<TIMUserProfile> profiles(List<String> ids) {
        List<TIMUserProfile> out = new ArrayList<>();
        for (String id : ids) {
            if (profiles.containsKey(id)) {
                out.add(profiles.get(id).copy());
            }
        }
        return out;
    }

    static synchronized void modifyProfile(String id, String nickName, String faceUrl, TIMFriendAllowType allowType) {
        TIMUserProfile p = user(id);
        if (nickName != null) p.nickName = nickName;
        if (faceUrl != null) p.faceUrl = faceUrl;
        if (allowType != null) p.allowType = allowType;
    }

    static synchronized void loggedIn(String id) {
        user(id);
        if (pushToken != null && pushUser.isEmpty()) {
            pushUser = id;
        }
    }

    static synchronized void setPushToken(TIMOfflinePushToken token, String user) {
        pushToken = token;
        pushUser = user;
    }

    /**
     * Stamps msg (id, seconds, sender, conversation, sender's profile) and keeps it in the sender's conversation
     * as Sending, then stores a SendSucc copy for each receiver (the C2C peer, or the group's other members)
     * and delivers it. cb gets msg once it is SendSucc. echo also delivers msg to the sender (server notices).
     */
    static void send(String sender, TIMConversation conv, TIMMessage msg, TIMValueCallBack<TIMMessage> cb, boolean echo) {
        synchronized (TIMServer.class) {
            Group g = groups.get(conv.getPeer());
            if (sender.isEmpty() || (conv.getType() == TIMConversationType.Group && g == null)) {
                msg.status = TIMMessageStatus.SendFail;
                int code = sender.isEmpty() ? ERR_NOT_LOGGED_IN : ERR_NO_GROUP;
                if (cb != null) {
                    post(() -> cb.onError(code, sender.isEmpty() ? "not logged in" : "no such group"));
                }
                return;
            }
            List<String> to = new ArrayList<>(conv.getType() == TIMConversationType.Group ? g.members : Collections.singletonList(conv.getPeer()));
            to.remove(sender);
            msg.msgId = UUID.randomUUID().toString();
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.sender = sender;
            msg.conversation = conv;
            msg.status = TIMMessageStatus.Sending;
            msg.senderProfile = user(sender).copy();
            if (conv.getType() == TIMConversationType.Group) {
                msg.senderGroupMemberProfile = new TIMGroupMemberInfo(sender);
            }
            for (TIMElem e : msg.elems) {
                e.onSend();
            }
            box(sender, conv).add(msg);
            read.add(sender + "\n" + msg.msgId);
            String json = gson.toJson(msg);
            for (String r : to) {
                TIMMessage copy = gson.fromJson(json, TIMMessage.class);
                copy.status = TIMMessageStatus.SendSucc;
                copy.conversation = conv.getType() == TIMConversationType.C2C ? new TIMConversation(TIMConversationType.C2C, sender) : conv;
                for (TIMElem e : copy.elems) {
                    if (e instanceof TIMFileElem) {
                        ((TIMFileElem) e).setPath("");
                    }
                }
                user(r);
                box(r, copy.conversation).add(copy);
                deliver(r, copy);
            }
            post(() -> {
                msg.status = TIMMessageStatus.SendSucc;
                if (cb != null) {
                    cb.onSuccess(msg);
                }
            });
            if (echo) {
                deliver(sender, msg);
            }
        }
    }

    /** To the listeners if user is logged in here; else as an offline push if this device holds user's token. */
    private static void deliver(String user, TIMMessage msg) {
        TIMManager manager = TIMManager.getInstance();
        TIMOfflinePushListener push = manager.getOfflinePushListener();
        if (user.equals(manager.getLoginUser())) {
            List<TIMMessage> batch = new ArrayList<>(Collections.singletonList(msg));
            post(() -> {
                for (TIMMessageListener l : manager.listeners) {
                    if (l.onNewMessages(batch)) break;
                }
            });
        } else if (pushToken != null && user.equals(pushUser) && push != null) {
            String text = "";
            for (TIMElem e : msg.elems) {
                if (e instanceof TIMTextElem) text += ((TIMTextElem) e).getText();
            }
            TIMMessageOfflinePushSettings s = msg.getOfflinePushSettings();
            String content = s != null && s.getDescr() != null ? s.getDescr() : text.isEmpty() ? "收到一条新消息" : text;
            String title = msg.senderProfile.nickName.isEmpty() ? msg.sender : msg.senderProfile.nickName;
            TIMOfflinePushNotification n = new TIMOfflinePushNotification(title, content, msg.getRecvFlag());
            post(() -> push.handleNotification(n));
        }
    }

    private static TIMUserProfile user(String id) {
        TIMUserProfile p = profiles.get(id);
        if (p == null) {
            p = new TIMUserProfile(id);
            profiles.put(id, p);
        }
        return p;
    }

    private static List<TIMMessage> box(String user, TIMConversation conv) {
        Map<TIMConversation, List<TIMMessage>> box = boxes.get(user);
        if (box == null) {
            box = new LinkedHashMap<>();
            boxes.put(user, box);
        }
        List<TIMMessage> list = box.get(conv);
        if (list == null) {
            list = new ArrayList<>();
            box.put(conv, list);
        }
        return list;
    }
}
