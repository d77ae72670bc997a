/*
 * Wraps a short-video chat message built from an IM SDK TIMMessage, from a stored DBMessage, or
 * from a local video and cover file for sending. Each use reads the first element as a TIMUGCElem,
 * preferring the live message field and falling back to msg. showMessage maps the send state to a
 * code, shows the local cover while sending, and for sent messages fetches cover and video into
 * the cache before a tap can open VideoActivity. save fetches the video again to an SD-card path.
 */
package com.tellevia.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tellevia.ui.VideoActivity;
import com.tencent.qcloud.presentation.msg.FileUtil;
import com.tellevia.util.MediaUtil;
import com.tellevia.util.Session;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.ugc.TIMUGCCover;
import com.tencent.imsdk.ext.ugc.TIMUGCElem;
import com.tencent.imsdk.ext.ugc.TIMUGCVideo;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

import java.io.File;

public class UGCMessage extends Message {
    private static final String TAG = "UGCMessage";

    public UGCMessage(TIMMessage message) {
        this.message = message;
    }

    public UGCMessage(DBMessage message){
        msg = message;
    }

    /**
     * Only the cover's bounds are read, via inJustDecodeBounds, so no pixels are allocated; if the
     * cover file is missing, width and height stay 0. The type labels are fixed as PNG and MP4
     * whatever the files hold.
     */
    public UGCMessage(String videoPath, String snapshotPath, long millSecond) {
        message = new TIMMessage();
        TIMUGCElem elem = new TIMUGCElem();
        TIMUGCCover snapshot = new TIMUGCCover();
        //设置封面图片信息，width和height分别表示图片宽度和高度
        File coverImg = new File(snapshotPath);
        int width = 0;
        int height = 0;
        if (coverImg.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(snapshotPath, options);
            height = options.outHeight;
            width = options.outWidth;
        }

        snapshot.setHeight(height);
        snapshot.setWidth(width);
        snapshot.setType("PNG");

        //设置视频信息，duration表示播放时长
        TIMUGCVideo video = new TIMUGCVideo();
        video.setType("MP4");
        video.setDuration(millSecond);

        elem.setCover(snapshot);
        elem.setVideo(video);
        elem.setVideoPath(videoPath);
        elem.setCoverPath(snapshotPath);
        message.addElement(elem);
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) return;
        // Code 1 means sending and 2 means sent; any other SDK state leaves 0, so the switch draws
        // nothing and only showStatus runs. A DBMessage's stored status is used as is, so it must
        // follow the same codes.
        int status = 0;
        TIMUGCElem ugcElem = null;
        if (message != null) {
            ugcElem = (TIMUGCElem) message.getElement(0);
            if (message.status() == TIMMessageStatus.Sending) {
                status = 1;
            } else if (message.status() == TIMMessageStatus.SendSucc) {
                status = 2;
            }
        } else if(msg != null){
            ugcElem = (TIMUGCElem) msg.getElems().get(0);
            status = msg.getStatus();
        }

        switch (status) {
            case 1:     //发送中
                //本地发出的小视频预览图存放在封面
                Bitmap snapshot = BitmapFactory.decodeFile(ugcElem.getCoverPath(), new BitmapFactory.Options());
                showSnapshot(viewHolder, snapshot);
                break;
            case 2:     //发送成功
                // 把cover的数据下载到FileUtil.getCacheFilePath(ugcElem.getFileId() + ".jpg")
                TIMUGCCover cover = ugcElem.getCover();

                // Cache names derive from the file id, e.g. id "abc" gives "abc.jpg" here and
                // "abc_video.mp4" below, so each file is downloaded once and later calls take the
                // cached branch.
                final String snapshotFileId = ugcElem.getFileId() + ".jpg";
                if (!FileUtil.isCacheFileExist(snapshotFileId)) {
                    // The snapshot appears only after the download's onSuccess callback; on error
                    // it is just logged and the bubble stays without an image.
                    cover.getImage(FileUtil.getCacheFilePath(snapshotFileId), new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "get snapshot failed. code: " + i + " errmsg: " + s);
                        }

                        @Override
                        public void onSuccess() {
                            showSnapshot(viewHolder, BitmapFactory.decodeFile(FileUtil.getCacheFilePath(snapshotFileId), new BitmapFactory.Options()));
                        }

                    });
                } else {
                    showSnapshot(viewHolder, BitmapFactory.decodeFile(FileUtil.getCacheFilePath(snapshotFileId), new BitmapFactory.Options()));
                }

                // 把video的数据下载到FileUtil.getCacheFilePath(ugcElem.getFileId() + "_video.mp4")
                final String videoFileId = ugcElem.getFileId() + "_video.mp4";
                // The click handler is attached only once the video is cached, so tapping before
                // the download finishes does nothing.
                if (!FileUtil.isCacheFileExist(videoFileId)) {
                    TIMUGCVideo video = ugcElem.getVideo();
                    video.getVideo(FileUtil.getCacheFilePath(videoFileId), new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    Log.e(TAG, "get video failed. code: " + i + " errmsg: " + s);
                                }

                                @Override
                                public void onSuccess() {
                                    //设置点击图片事件
                                    setVideoEvent(viewHolder, videoFileId, context);
                                }

                            });
                } else {
                    //设置点击图片事件
                    setVideoEvent(viewHolder, videoFileId, context);
                }

                break;
        }
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String str = getRevokeSummary();
        // A revoke summary takes precedence; otherwise the localized video label is returned.
        if(str == null) str = App.getInstance().getString(R.string.summary_video);
        return str;
    }

    /**
     * Downloads the video into the "tax" folder on the SD card, as FileMessage saves a file.
     */
    @Override
    public void save() {
        TIMUGCElem ugcElem = message != null ? (TIMUGCElem) message.getElement(0) : (TIMUGCElem) msg.getElems().get(0);
        // The SD name uses the ".mp4" suffix, not the cache name, so this is a separate download;
        // a null path means no SD card and ends with a toast.
        String path = FileUtil.getSDPath(ugcElem.getFileId() + ".mp4");
        if (path == null) {
            Toast.makeText(App.getInstance(), "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        ugcElem.getVideo().getVideo(path, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "save video failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                Toast.makeText(App.getInstance(), "已保存到内存卡tax文件夹", Toast.LENGTH_LONG).show();
            }
        });
    }


    private void showSnapshot(ChatAdapter.ViewHolder viewHolder, Bitmap snapshot) {
        // A null bitmap, e.g. from a failed decode, adds nothing to the bubble.
        if (snapshot != null) {
            ImageView imageview = new ImageView(App.getInstance());
            // The session value is cast to int, so it must be stored as an Integer. The bitmap is
            // sized to a third of the screen width with corner radius 10.
            int scr_width = (int) Session.getSession().get("screen_width");

            snapshot = MediaUtil.getRoundedCornerBitmap(snapshot,
                    App.getInstance().getResources(),
                    R.drawable.record_start,
                    scr_width / 3,
                    10.0f);
            // Any exception while adding the image view is swallowed, leaving the bubble without a
            // picture.
            try {
                imageview.setImageBitmap(snapshot);
                getBubbleView(viewHolder).addView(imageview);
            } catch (Exception e) {

            }
        }
    }

    private void showVideo(String videoFileId, Context context) {
        if (context == null) return;
        TIMUGCElem ugcElem = null;
        if(message != null)
            ugcElem = (TIMUGCElem) message.getElement(0);
        else if(msg != null)
            ugcElem = (TIMUGCElem) msg.getElems().get(0);

        // The parameter holds a full cache path, as passed by setVideoEvent, not a bare file id.
        File file = new File(videoFileId);
        // The player opens only when the file is at least the reported size; e.g. size 5000 with
        // 3000 bytes on disk does nothing, and a missing file has length 0.
        if (file.length() >= ugcElem.getVideo().getSize()) {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("path", videoFileId);
            context.startActivity(intent);
        }
    }

    private void setVideoEvent(ChatAdapter.ViewHolder viewHolder, final String videoFileId, final Context context) {

        //设置点击图片事件
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache path is rebuilt on each tap from the same file id used during
                // download.
                showVideo(FileUtil.getCacheFilePath(videoFileId), context);
            }
        });
    }
}
