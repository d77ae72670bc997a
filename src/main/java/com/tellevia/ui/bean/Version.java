/*
 * Records three last-update marker strings plus a row id, and check copies one non-empty marker
 * onto another Version.
 */
package com.tellevia.ui.bean;

public class Version {
	private int id;
	private String categorylast;
	private String videolast;
	private String recommandlast;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategorylast() {
		return categorylast;
	}

	public void setCategorylast(String categorylast) {
		this.categorylast = categorylast;
	}

	public String getVideolast() {
		return videolast;
	}

	public void setVideolast(String videolast) {
		this.videolast = videolast;
	}

	public String getRecommandlast() {
		return recommandlast;
	}

	public void setRecommandlast(String recommandlast) {
		this.recommandlast = recommandlast;
	}
	
	/**
	 * Copies at most one field: the first non-empty one in the order categorylast, videolast,
	 * recommandlast. If categorylast is set, the other two are not copied even when non-empty.
	 * When all three are empty nothing changes, and localVersion is only dereferenced when some
	 * field is non-empty.
	 */
	public void check(Version localVersion) {
		if (categorylast != null && categorylast.length() > 0) {
			localVersion.setCategorylast(categorylast);
		} else if (videolast != null && videolast.length() > 0) {
			localVersion.setVideolast(videolast);
		} else if (recommandlast != null && recommandlast.length() > 0) {
			localVersion.setRecommandlast(recommandlast);
		}
	}
	
	@Override
	public String toString() {
		return "version : " + categorylast + " | " + videolast + " | " + recommandlast;
	}
}
