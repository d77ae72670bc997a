// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMServer;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    /** Read by the logged-in user. */
    public boolean isRead() {
        return TIMServer.isRead(TIMManager.getInstance().getLoginUser(), message);
    }

    /** Deletes the logged-in user's copy. */
    public boolean remove() {
        return TIMServer.remove(TIMManager.getInstance().getLoginUser(), message);
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        return locator.msgId.equals(message.getMsgId());
    }
}
