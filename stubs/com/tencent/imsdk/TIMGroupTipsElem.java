// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A group event shown in the group's conversation. */
public class TIMGroupTipsElem extends TIMElem {
    /**
     * Only Gson fills these here, so a new elem keeps nulls, zero and empty collections; the SDK
     * fills them from the group event.
     */
    private TIMGroupTipsType tipsType;
    private String groupId;
    private String groupName;
    private long memberNum;
    private String opUser;
    private Map<String, TIMGroupMemberInfo> changedGroupMemberInfo = new LinkedHashMap<>();
    private Map<String, TIMUserProfile> changedUserInfo = new LinkedHashMap<>();
    private List<TIMGroupTipsElemGroupInfo> groupInfoList = new ArrayList<>();

    public TIMGroupTipsElem() {
        super(TIMElemType.GroupTips);
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public String getOpUser() {
        return opUser;
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        return changedGroupMemberInfo;
    }

    public Map<String, TIMUserProfile> getChangedUserInfo() {
        return changedUserInfo;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }
}
