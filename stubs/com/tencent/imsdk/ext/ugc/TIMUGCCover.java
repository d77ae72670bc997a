// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.ugc;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMServer;

public class TIMUGCCover {
    private int width;
    private int height;
    private String type;
    /** The sender's cover file, set when the message is sent. */
    String source;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Downloads the cover to path. */
    public void getImage(String path, TIMCallBack cb) {
        TIMServer.copy(source, path, cb);
    }
}
