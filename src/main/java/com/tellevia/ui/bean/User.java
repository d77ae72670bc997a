/*
 * Read-only holder for the logged-in user, parsed from the response that ILoginBiz.login wraps in
 * an HttpBean.
 */
package com.tellevia.ui.bean;

/**
 * The logged-in user, as the login API and the page's dealLogin send it. vid is also the IM id
 * and the access token; usersig is the IM signature.
 */
public class User {
	private String vid;
	private String token;
	private String portrait;
	private String nickname;
	private String username;
	private String usersig;
	private String enterpriseId;

	public String getVid() {
		return vid;
	}

	public String getToken() {
		return token;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}

	public String getUsersig() {
		return usersig;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	@Override
	public String toString() {
		// Leaves out token, usersig and portrait, and prints only the identifying fields.
		return "User{vid='" + vid + "', username='" + username + "', nickname='" + nickname + "', enterpriseId='" + enterpriseId + "'}";
	}
}
