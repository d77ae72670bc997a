// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.ugc;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMServer;

public class TIMUGCVideo {
    private String type;
    private long duration;
    private long size;
    /** The sender's video file, set when the message is sent. */
    String source;

    public void setType(String type) {
        this.type = type;
    }

    /** Milliseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Bytes, known once sent. */
    public long getSize() {
        return size;
    }

    /** Downloads the video to path. */
    public void getVideo(String path, TIMCallBack cb) {
        TIMServer.copy(source, path, cb);
    }

    void sent(String path) {
        source = path;
        size = new java.io.File(path).length();
    }
}
