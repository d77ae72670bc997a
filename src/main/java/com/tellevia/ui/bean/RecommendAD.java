/*
 * Database row for a recommendation ad, filled only through setters and saved under a generated
 * key.
 */
package com.tellevia.ui.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * An ad row of the recommendations. id is generated on save; tid is the source row's id.
 */
public class RecommendAD {
	/**
	 * Unlike the other beans, this id has no NoAutoIncrement, which lets the database assign it.
	 */
	@Id
	private int id;
	private int tid;
	private String title;
	private String type;
	private String thumb;

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
