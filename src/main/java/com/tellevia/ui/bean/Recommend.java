/*
 * Holds one recommendation row that is either an ad entry or a category entry, decided only by
 * whether type has text. getRecommendAD builds a RecommendAD from id, title, type and thumb when
 * type is non-empty. getRecommendCategory builds a RecommendCategory from categoryid and the eight
 * video id slots when type is null or empty. The two tests are complements, so for any state
 * exactly one conversion returns an object and the other returns null.
 */
package com.tellevia.ui.bean;

public class Recommend {
	private int id;
	private String type;
	private String title;
	private String thumb;
	private int categoryid;
	/**
	 * Eight fixed video id slots; getRecommendCategory copies all of them whatever their values,
	 * including 0.
	 */
	private int videoid_1;
	private int videoid_2;
	private int videoid_3;
	private int videoid_4;
	private int videoid_5;
	private int videoid_6;
	private int videoid_7;
	private int videoid_8;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getThumb() {
		return thumb;
	}
	
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	public int getCategoryid() {
		return categoryid;
	}
	
	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}
	
	public int getVideoid_1() {
		return videoid_1;
	}
	
	public void setVideoid_1(int videoid_1) {
		this.videoid_1 = videoid_1;
	}
	
	public int getVideoid_2() {
		return videoid_2;
	}
	
	public void setVideoid_2(int videoid_2) {
		this.videoid_2 = videoid_2;
	}
	
	public int getVideoid_3() {
		return videoid_3;
	}
	
	public void setVideoid_3(int videoid_3) {
		this.videoid_3 = videoid_3;
	}
	
	public int getVideoid_4() {
		return videoid_4;
	}
	
	public void setVideoid_4(int videoid_4) {
		this.videoid_4 = videoid_4;
	}
	
	public int getVideoid_5() {
		return videoid_5;
	}
	
	public void setVideoid_5(int videoid_5) {
		this.videoid_5 = videoid_5;
	}
	
	public int getVideoid_6() {
		return videoid_6;
	}
	
	public void setVideoid_6(int videoid_6) {
		this.videoid_6 = videoid_6;
	}
	
	public int getVideoid_7() {
		return videoid_7;
	}
	
	public void setVideoid_7(int videoid_7) {
		this.videoid_7 = videoid_7;
	}
	
	public int getVideoid_8() {
		return videoid_8;
	}
	
	public void setVideoid_8(int videoid_8) {
		this.videoid_8 = videoid_8;
	}

	/**
	 * Returns null when type is null or empty; this row's id goes into the ad's tid, not an id
	 * field.
	 */
	public RecommendAD getRecommendAD() {
		RecommendAD ad = null;
		if (type != null && type.length() != 0) {
			ad = new RecommendAD();
			ad.setTid(id);
			ad.setTitle(title);
			ad.setType(type);
			ad.setThumb(thumb);
		}
		return ad;
	}

	public RecommendCategory getRecommendCategory() {
		RecommendCategory rec = null;
		// Complement of the test in getRecommendAD. Title and thumb are dropped, and categoryid
		// becomes the new object's id, e.g. categoryid 12 gives rec.getId() 12.
		if(type == null || type.length() <= 0) {
			rec = new RecommendCategory();
			rec.setId(categoryid);
			rec.setVideoid_1(videoid_1);
			rec.setVideoid_2(videoid_2);
			rec.setVideoid_3(videoid_3);
			rec.setVideoid_4(videoid_4);
			rec.setVideoid_5(videoid_5);
			rec.setVideoid_6(videoid_6);
			rec.setVideoid_7(videoid_7);
			rec.setVideoid_8(videoid_8);
		}

		return rec;
	}
	
	@Override
	public String toString() {
		// Shows only id and categoryid, e.g. "Recommend ID : 5 | 12"; type, title and video ids
		// are left out.
		return "Recommend ID : " + id  + " | " + categoryid;
	}
}
