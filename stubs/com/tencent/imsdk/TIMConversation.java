// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

import java.util.Objects;

/** A conversation of the logged-in user: the other user (C2C) or the group, by id. */
public class TIMConversation {
    private TIMConversationType type;
    private String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Sends as the logged-in user: status Sending, then SendSucc (or SendFail) when cb is called. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMServer.send(TIMManager.getInstance().getLoginUser(), this, msg, cb, false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TIMConversation && ((TIMConversation) o).type == type && ((TIMConversation) o).peer.equals(peer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, peer);
    }
}
