/*
 * Carries one image URL string and an update-time string, both stored as given with no parsing.
 */
package com.tellevia.ui.bean;

public class Picture {
	private String picurl;
	private String updateTime;
	
	public String getPicurl() {
		return picurl;
	}
	
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
