/*
 * Plays the local video file named by the "path" extra in a VideoView, starting at once.
 */
package com.tellevia.ui;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tellevia.global.BaseActivity;
import com.zstax.android.R;

/**
 * 播放小视频：extra "path" 是本地视频文件
 */
public class VideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		// The MediaController adds play, pause and seek controls over the video.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		videoView.start();
	}
}
