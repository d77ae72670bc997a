/*
 * Row type for search history, keyed by the @Id field; its millisecond timestamp differs from
 * SearchResult's seconds, so comparisons need a factor of 1000.
 */
package com.tencent.qcloud.presentation.msg;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 搜索历史关键字
 */
public class Keys {
    @Id
    private int id;
    private String key;
    //最近一次搜索的时间，毫秒
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
