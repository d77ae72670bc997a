// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** This device's client: who is logged in and the listeners the app installed. Usable before init. */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    volatile String loginUser = "";
    private volatile TIMUserConfig userConfig;
    private volatile TIMOfflinePushListener offlinePushListener;
    final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public static TIMManager getInstance() {
        return instance;
    }

    /** Nothing to start: the server runs in this process (TIMServer) and logs nothing. */
    public void init(Context context, int logLevel) {
    }

    /** Logs in as identifier; then cb.onSuccess and the config's onConnected run on the main looper. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        // userSig is ignored, so any identifier logs in; the SDK checks the signature and calls
        // onError when it is invalid.
        loginUser = identifier;
        TIMServer.loggedIn(identifier);
        TIMServer.post(() -> {
            cb.onSuccess();
            TIMUserConfig cfg = userConfig;
            if (cfg != null && cfg.getConnectionListener() != null) {
                cfg.getConnectionListener().onConnected();
            }
        });
    }

    public void logout(TIMCallBack cb) {
        loginUser = "";
        TIMServer.post(cb::onSuccess);
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    TIMOfflinePushListener getOfflinePushListener() {
        return offlinePushListener;
    }

    /** Registers this device for offline pushes of the logged-in user (or of the next one to log in). */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack cb) {
        TIMServer.setPushToken(token, loginUser);
        if (cb != null) {
            TIMServer.post(cb::onSuccess);
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }
}
