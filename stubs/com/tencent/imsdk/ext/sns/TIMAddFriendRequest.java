// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.sns;

/** A friend request to identifier (the app builds it but never sends it). */
public class TIMAddFriendRequest {
    private final String identifier;
    private String addWording;
    private String remark;

    public TIMAddFriendRequest(String identifier) {
        this.identifier = identifier;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
