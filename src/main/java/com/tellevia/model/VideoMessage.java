/*
 * A video chat message holding a video path and a snapshot path, built from a live TIMMessage, a
 * stored DBMessage, or two local paths for sending. showMessage draws the snapshot into the row's
 * bubble when it decodes, and makes the whole bubble open VideoActivity with the video path.
 * getSummary gives the revoke text or the video label.
 */
package com.tellevia.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tellevia.ui.VideoActivity;
import com.tellevia.util.MediaUtil;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMVideoElem;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

/**
 * 视频消息，显示封面，点击播放
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    public VideoMessage(DBMessage message) {
        this.msg = message;
    }

    public VideoMessage(String videoPath, String coverPath) {
        message = new TIMMessage();
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(videoPath);
        elem.setSnapshotPath(coverPath);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder))
            return;

        TIMVideoElem elem = null;
        // The video is always the first element, and the live message wins when both sources are
        // set.
        if (message != null)
            elem = (TIMVideoElem) message.getElement(0);
        else if (msg != null)
            elem = (TIMVideoElem) msg.getElems().get(0);
        // Copied into a final local because the anonymous click listener can only capture final
        // variables.
        final String videoPath = elem.getVideoPath();

        RelativeLayout bubble = getBubbleView(viewHolder);
        Bitmap snapshot = BitmapFactory.decodeFile(elem.getSnapshotPath());
        // decodeFile returns null for a missing or undecodable snapshot; the bubble then shows no
        // picture but still opens the video on click.
        if (snapshot != null) {
            ImageView imageView = new ImageView(App.getInstance());
            imageView.setImageBitmap(MediaUtil.getRoundedCornerBitmap(snapshot,
                    App.getInstance().getResources(),
                    R.drawable.record_start,
                    context.getResources().getDisplayMetrics().widthPixels / 3,
                    10.0f));
            bubble.addView(imageView);
        }
        // Set on every draw, replacing any listener a recycled bubble held for an earlier message.
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("path", videoPath);
                context.startActivity(intent);
            }
        });
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String s = getRevokeSummary();
        if (s == null)
            s = App.getInstance().getString(R.string.summary_video);
        return s;
    }

    @Override
    public void save() {

    }
}
