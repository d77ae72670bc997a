/*
 * Passes the context and log level straight to the TIMManager singleton; the private constructor
 * leaves the class usable only statically.
 */
package com.tencent.qcloud.presentation.business;

import android.content.Context;

import com.tencent.imsdk.TIMManager;

/**
 * 初始化IM SDK
 */
public class InitBusiness {

    private InitBusiness() {
    }

    /**
     * @param logLevel TIMLogLevel 的序号
     */
    public static void start(Context context, int logLevel) {
        TIMManager.getInstance().init(context, logLevel);
    }
}
