/*
 * Database row for one catalogue video, keyed by the server's id, which NoAutoIncrement keeps as
 * given.
 */
package com.tellevia.ui.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A video of the catalogue. fid is its category, num its place in that category.
 */
public class Video {
	@Id
	@NoAutoIncrement
	private int id;
	private int fid;
	private int num;
	private String title;
	private String thumb;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}
}
