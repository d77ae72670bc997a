// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.message;

/** Names a message (for TIMMessageExt.checkEquals) without holding it. */
public class TIMMessageLocator {
    final String msgId;

    public TIMMessageLocator(String msgId) {
        this.msgId = msgId;
    }
}
