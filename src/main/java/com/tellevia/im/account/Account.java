/*
 * Plain stored record for an IM login, read and written field by field through getters and
 * setters. lasttime has a setter but no getter in this class.
 */
package com.tellevia.im.account;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A stored IM login: vid is the IM id, usersig its signature. The row with the latest lasttime
 * is the current user.
 */
public class Account {
	@Id
	private int id;
	private String vid;
	private long lasttime;
	private String protrait;
	private String nickname;
	private String username;
	private String usersig;

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public String getProtrait() {
		return protrait;
	}

	public void setProtrait(String protrait) {
		this.protrait = protrait;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsersig() {
		return usersig;
	}

	public void setUsersig(String usersig) {
		this.usersig = usersig;
	}
}
