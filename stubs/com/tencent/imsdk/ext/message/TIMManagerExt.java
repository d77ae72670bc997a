// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMServer;

import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt instance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return instance;
    }

    /** The logged-in user's conversations (none when logged out). */
    public List<TIMConversation> getConversationList() {
        return TIMServer.conversations(TIMManager.getInstance().getLoginUser());
    }

    /** Deletes the conversation and the logged-in user's copies of its messages. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return TIMServer.deleteConversation(TIMManager.getInstance().getLoginUser(), type, peer);
    }
}
