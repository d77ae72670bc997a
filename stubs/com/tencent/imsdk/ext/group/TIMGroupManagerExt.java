// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    /** The known groups among ids (unknown ids are left out). */
    public void getGroupDetailInfo(List<String> ids, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        List<TIMGroupDetailInfo> result = TIMServer.groupInfos(ids);
        TIMServer.post(() -> cb.onSuccess(result));
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> result = TIMServer.groupMembers(groupId);
        TIMServer.post(() -> {
            if (result == null) {
                cb.onError(TIMServer.ERR_NO_GROUP, "no such group");
            } else {
                cb.onSuccess(result);
            }
        });
    }
}
