// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** A message and its elems; plain fields only, so it goes through Gson and back unchanged. */
public class TIMMessage {
    String msgId;
    long timestamp;
    String sender = "";
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    TIMUserProfile senderProfile;
    TIMGroupMemberInfo senderGroupMemberProfile;
    private TIMMessageOfflinePushSettings offlinePushSettings;
    /**
     * Never changed here, so always ReceiveAndNotify; the SDK reports the group's receive option.
     */
    private TIMGroupReceiveMessageOpt recvFlag = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    List<TIMElem> elems = new ArrayList<>();

    /** Returns 0 once added. */
    public int addElement(TIMElem elem) {
        // Always 0 here; the SDK returns nonzero for an elem it refuses.
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public long getElementCount() {
        return elems.size();
    }

    public String getMsgId() {
        return msgId;
    }

    /** Seconds. */
    public long timestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Sent by the logged-in user (or not sent yet). */
    public boolean isSelf() {
        return sender.isEmpty() || sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Set once sent; for a received C2C message the peer is its sender. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }

    /** Set for group messages. */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        return senderGroupMemberProfile;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return recvFlag;
    }
}
