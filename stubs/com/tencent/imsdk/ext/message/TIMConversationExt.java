// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count of the logged-in user's messages here, newest first, older than last (when given). */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        String user = TIMManager.getInstance().getLoginUser();
        List<TIMMessage> all = TIMServer.messages(user, conversation.getType(), conversation.getPeer());
        List<TIMMessage> out = new ArrayList<>();
        boolean skip = last != null;
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
            if (skip) {
                skip = !all.get(i).getMsgId().equals(last.getMsgId());
            } else {
                out.add(all.get(i));
            }
        }
        TIMUserConfig cfg = TIMManager.getInstance().getUserConfig();
        if (!(cfg instanceof TIMUserConfigMsgExt) || ((TIMUserConfigMsgExt) cfg).isAutoReport()) {
            TIMServer.markRead(user, out);
        }
        TIMServer.post(() -> cb.onSuccess(out));
    }

    /** Revokes a message the logged-in user sent. */
    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        TIMServer.revoke(TIMManager.getInstance().getLoginUser(), msg, cb);
    }
}
