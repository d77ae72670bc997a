/*
 * Holds one app release record: a numeric id, an app name, a version code and version name, a
 * download URL, a description, a package file name and an integer flag. Each field has a plain
 * getter and setter that store values as given, with no validation or conversion. toString prints
 * all eight fields in one line for logging.
 */
package com.tellevia.ui.bean;

public class Apkversion {
	private long id;
	private String appname;
	/**
	 * Kept as a String, so comparing version codes needs parsing first; as text, "10" sorts before
	 * "9".
	 */
	private String androidVersionCode;
	private String versionName;
	private String androidDownloadUrl;
	private String androidDesc;
	private String apkname;
	/**
	 * Plain int with no range check; this class gives no meaning to particular values.
	 */
	private int androidIsForced;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getAppname() {
		return appname;
	}
	
	public void setAppname(String appname) {
		this.appname = appname;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	public String getApkname() {
		return apkname;
	}
	
	public void setApkname(String apkname) {
		this.apkname = apkname;
	}

	public String getAndroidVersionCode() {
		return androidVersionCode;
	}

	public void setAndroidVersionCode(String androidVersionCode) {
		this.androidVersionCode = androidVersionCode;
	}

	public String getAndroidDownloadUrl() {
		return androidDownloadUrl;
	}

	public void setAndroidDownloadUrl(String androidDownloadUrl) {
		this.androidDownloadUrl = androidDownloadUrl;
	}

	public String getAndroidDesc() {
		return androidDesc;
	}

	public void setAndroidDesc(String androidDesc) {
		this.androidDesc = androidDesc;
	}

	public int getAndroidIsForced() {
		return androidIsForced;
	}

	public void setAndroidIsForced(int androidIsForced) {
		this.androidIsForced = androidIsForced;
	}

	@Override
	public String toString() {
		// Unset String fields print as a quoted null, e.g. appname='null'.
		return "Apkversion{" +
				"id=" + id +
				", appname='" + appname + '\'' +
				", androidVersionCode='" + androidVersionCode + '\'' +
				", versionName='" + versionName + '\'' +
				", androidDownloadUrl='" + androidDownloadUrl + '\'' +
				", androidDesc='" + androidDesc + '\'' +
				", apkname='" + apkname + '\'' +
				", androidIsForced=" + androidIsForced +
				'}';
	}
}
