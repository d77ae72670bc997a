/*
 * Eager Observable singleton reached through getInstance; init returns its argument so it can sit
 * inline in a chain that builds the TIMUserConfig.
 */
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

import java.util.Observable;

/**
 * 好友关系事件分发
 */
public class FriendshipEvent extends Observable {

    private static final FriendshipEvent instance = new FriendshipEvent();

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        return instance;
    }

    /**
     * The IM SDK in use offers no friendship listener to add, so the config is handed on unchanged.
     */
    public TIMUserConfig init(TIMUserConfig userConfig) {
        return userConfig;
    }
}
