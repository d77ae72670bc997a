/*
 * Contract for items that supply an avatar URL or local resource, a name, a description, an ID and
 * a click action.
 */
package com.tellevia.model;

import android.content.Context;

public interface ProfileSummary {

    /**
     * 获取用户头像地址
     */
    String getAvatarUrl();

    /**
     * 获取本地头像资源
     */
    int getAvatarRes();

    /**
     * 获取会话名称
     */
    String getName();

    /**
     * 获取会话简述
     */
    String getDescription();

    /**
     * 处理点击事件
     */
    void onClick(Context context);

    /**
     * 获取会话ID
     */
    String getIdentify();

}
