// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

public class TIMGroupTipsElemGroupInfo {
    private TIMGroupTipsGroupInfoType type;

    public TIMGroupTipsGroupInfoType getType() {
        return type;
    }
}
