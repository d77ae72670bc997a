// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE, TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE, TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE
}
