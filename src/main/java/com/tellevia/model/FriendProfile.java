/*
 * Adapts a user profile to `ProfileSummary` for contact lists, with a fixed avatar resource, a
 * display name with fallbacks, the first friend group and a local selection flag for multi-select
 * screens.
 */
package com.tellevia.model;

import android.content.Context;

import com.tellevia.global.App;
import com.tencent.imsdk.TIMUserProfile;
import com.zstax.android.R;

/**
 * 联系人的显示
 */

public class FriendProfile implements ProfileSummary {

    private TIMUserProfile profile;
    /**
     * Selection state lives only in this object, not in the profile.
     */
    private boolean isSelected;


    /**
     * 构造函数
     * @param profile 用户信息
     */
    public FriendProfile(TIMUserProfile profile){
        this.profile = profile;
    }

    /**
     * 获取联系人头像资源
     * @return 返回联系人头像资源id
     */
    @Override
    public int getAvatarRes() {
        return R.drawable.friend;
    }

    @Override
    public String getAvatarUrl() {
        return null;
    }

    /**
     * 获取联系人姓名
     * @return 返回联系人姓名
     */
    @Override
    public String getName() {
        // Prefers remark, then nickname, then identifier. A blank remark with nickname "Sam" gives
        // "Sam". The remark and nickname must be non-null for `equals` to be called on them.
        if(!profile.getRemark().equals(""))
            return profile.getRemark();
        else if (!profile.getNickName().equals(""))
            return profile.getNickName();
        return profile.getIdentifier();
    }

    /**
     * 获取联系人描述
     * @return 返回联系人描述
     */
    @Override
    public String getDescription() {
        return null;
    }

    /**
     * 点击联系人时的事件
     */
    @Override
    public void onClick(Context context) {
        if(FriendshipInfo.getInstance().isFriend(profile.getIdentifier())){
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    public String getRemark(){
        return profile.getRemark();
    }

    public String getGroupName(){

        // A profile with no friend group gets the default group name. Otherwise only the first
        // group is returned.
        if(profile.getFriendGroups().size() == 0){
            return App.getInstance().getString(R.string.default_group_name);
        }
        return profile.getFriendGroups().get(0);
    }
}
