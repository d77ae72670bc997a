/*
 * Plain bean that xUtils maps to one local conversation row. It records who owns the row (vid),
 * which user or group it is with (peer), and the name, picture, member count and timestamp kept
 * for it.
 */
package com.tencent.qcloud.presentation.msg;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 本地会话，每个 (vid, peer) 一行
 */
public class DBConversation {
    @Id
    private int id;
    //当前用户ID
    private String vid;
    //P2P 对方的UID 群聊 群ID
    private String peer;
    //2 单聊 3 群聊
    private int type;
    private String nickname;
    private String protrait;
    private long memberNum;
    //毫秒
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProtrait() {
        return protrait;
    }

    public void setProtrait(String protrait) {
        this.protrait = protrait;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(long memberNum) {
        this.memberNum = memberNum;
    }

    /**
     * Milliseconds here while SearchResult keeps seconds, so copying needs a factor of 1000: 5000
     * here is 5 there.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
