/*
 * A voice chat message backed by a sound element with a file path and a duration in seconds, built
 * from a live TIMMessage, a stored DBMessage, or a local recording for sending. showMessage shows
 * the duration as text in the bubble. A click plays the file with a new MediaPlayer that releases
 * itself when done. getSummary gives the revoke text or the voice label.
 */
package com.tellevia.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

import java.io.IOException;

/**
 * 语音消息，点击播放
 */
public class VoiceMessage extends Message {

    private static final String TAG = "VoiceMessage";

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    public VoiceMessage(DBMessage message) {
        this.msg = message;
    }

    /**
     * @param duration 时长，秒
     */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder))
            return;

        TIMSoundElem elem = null;
        if (message != null)
            elem = (TIMSoundElem) message.getElement(0);
        else if (msg != null)
            elem = (TIMSoundElem) msg.getElems().get(0);
        // A final local so the anonymous click listener can capture it.
        final String path = elem.getPath();

        TextView content = new TextView(App.getInstance());
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.setTextColor(0xff333333);
        // The duration is shown with a trailing double quote, so 12 seconds reads 12".
        content.setText(elem.getDuration() + "\"");
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.addView(content);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates its own player, released either by the completion listener or
                // by the catch block, so no player is kept in a field.
                MediaPlayer player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                try {
                    player.setDataSource(path);
                    // prepare is synchronous, so the file is ready before start. An IOException
                    // from setDataSource or prepare releases the player and is only logged.
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    player.release();
                    Log.e(TAG, "play failed: " + e.getMessage());
                }
            }
        });
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String s = getRevokeSummary();
        if (s == null)
            s = App.getInstance().getString(R.string.summary_voice);
        return s;
    }

    @Override
    public void save() {

    }
}
