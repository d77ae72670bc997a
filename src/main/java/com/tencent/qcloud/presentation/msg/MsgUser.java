/*
 * One entry of CustomMsg's users list, pairing a mentioned user's vid with the name to display.
 */
package com.tencent.qcloud.presentation.msg;

/**
 * 被@的用户，vid 为 "all" 表示所有人
 */
public class MsgUser {
    private String vid;
    private String name;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
