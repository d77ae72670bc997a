/*
 * Database row for a watched video, keyed by the video's id, so each video has one row.
 */
package com.tellevia.ui.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A watched video: its id and title, and when it was last watched (epoch ms).
 */
public class History {
	@Id
	@NoAutoIncrement
	private int id;
	private String title;
	private long lasttime;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getLasttime() {
		return lasttime;
	}

	/**
	 * Only lasttime can be set, so the watch time can be refreshed while id and title stay as
	 * loaded.
	 */
	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}
}
