/*
 * Groups two lists of Picture entries, qdy and ydy, each stored by reference with no copying or
 * null checks.
 */
package com.tellevia.ui.bean;

import java.util.List;

public class WellcomePicture {
	private List<Picture> qdy;
	private List<Picture> ydy;
	
	public List<Picture> getQdy() {
		return qdy;
	}
	
	public void setQdy(List<Picture> qdy) {
		this.qdy = qdy;
	}
	
	public List<Picture> getYdy() {
		return ydy;
	}
	
	public void setYdy(List<Picture> ydy) {
		this.ydy = ydy;
	}
}
