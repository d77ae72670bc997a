/*
 * Single Observable instance, created eagerly behind a private constructor; init passes the given
 * TIMUserConfig through untouched so it fits where a config is being assembled.
 */
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;

import java.util.Observable;

/**
 * 刷新事件分发
 */
public class RefreshEvent extends Observable {

    private static final RefreshEvent instance = new RefreshEvent();

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        return instance;
    }

    /**
     * The IM SDK in use offers no refresh listener to add, so the config is handed on unchanged.
     */
    public TIMUserConfig init(TIMUserConfig userConfig) {
        return userConfig;
    }
}
