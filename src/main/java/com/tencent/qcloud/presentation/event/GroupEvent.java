/*
 * One shared Observable created at class load; init hands back the config it receives, letting
 * callers wrap a TIMUserConfig in it without changing it.
 */
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

import java.util.Observable;

/**
 * 群组事件分发
 */
public class GroupEvent extends Observable {

    private static final GroupEvent instance = new GroupEvent();

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        return instance;
    }

    /**
     * The IM SDK in use offers no group listener to add, so the config is handed on unchanged.
     */
    public TIMUserConfig init(TIMUserConfig userConfig) {
        return userConfig;
    }
}
