// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

/** A user config with the base config's listeners, plus read reporting and the revoke listener. */
public class TIMUserConfigMsgExt extends TIMUserConfig {
    private boolean autoReport = true;
    private TIMMessageRevokedListener messageRevokedListener;

    public TIMUserConfigMsgExt(TIMUserConfig base) {
        setUserStatusListener(base.getUserStatusListener());
        setConnectionListener(base.getConnectionListener());
    }

    /** When on, messages fetched with TIMConversationExt.getMessage are reported read. */
    public TIMUserConfigMsgExt enableAutoReport(boolean enable) {
        autoReport = enable;
        return this;
    }

    public boolean isAutoReport() {
        return autoReport;
    }

    public TIMUserConfigMsgExt setMessageRevokedListener(TIMMessageRevokedListener listener) {
        messageRevokedListener = listener;
        return this;
    }

    public TIMMessageRevokedListener getMessageRevokedListener() {
        return messageRevokedListener;
    }
}
