/*
 * Static wrappers over the TIMManager singleton; neither method returns anything, so the caller
 * learns of success or failure only through the TIMCallBack it passes.
 */
package com.tencent.qcloud.presentation.business;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

/**
 * IM 登录与登出，结果经回调返回
 */
public class LoginBusiness {

    private LoginBusiness() {
    }

    /**
     * @param identifier 用户vid
     * @param userSig    服务器下发的签名
     */
    public static void loginIm(String identifier, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(identifier, userSig, callBack);
    }

    public static void logout(TIMCallBack callBack) {
        TIMManager.getInstance().logout(callBack);
    }
}
