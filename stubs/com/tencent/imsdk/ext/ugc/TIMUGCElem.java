// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk.ext.ugc;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;

import java.util.UUID;

/** A short video: local video and cover files; sending gives it a file id that receivers download by. */
public class TIMUGCElem extends TIMElem {
    private String fileId;
    private String videoPath;
    private String coverPath;
    private TIMUGCCover cover;
    private TIMUGCVideo video;

    public TIMUGCElem() {
        super(TIMElemType.UGC);
    }

    public void setCover(TIMUGCCover cover) {
        this.cover = cover;
    }

    public TIMUGCCover getCover() {
        return cover;
    }

    public void setVideo(TIMUGCVideo video) {
        this.video = video;
    }

    public TIMUGCVideo getVideo() {
        return video;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getFileId() {
        return fileId;
    }

    @Override
    protected void onSend() {
        fileId = UUID.randomUUID().toString();
        cover.source = coverPath;
        video.sent(videoPath);
    }
}
