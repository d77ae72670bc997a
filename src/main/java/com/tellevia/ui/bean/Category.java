/*
 * Database row for a video category, keyed by the server's id.
 */
package com.tellevia.ui.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A video category. fid is the parent category, 0 for a top-level one; num is its place among
 * its siblings.
 */
public class Category {
	/**
	 * NoAutoIncrement keeps the id as given instead of letting the database generate one.
	 */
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

	public int getFid() {
		return fid;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}
}
