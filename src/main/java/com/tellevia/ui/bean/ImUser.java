/*
 * Plain data holder for one entry of the list that IUsersBiz returns; it has getters only.
 */
package com.tellevia.ui.bean;

/**
 * One row of the contact list: a person (chatType "C2C": vid, portrait, nickname, deptInfo) or a
 * group (chatType "Group": groupId, faceUrl, groupName).
 */
public class ImUser {
	private String chatType;
	private String vid;
	private String portrait;
	private String nickname;
	private String deptInfo;
	private String groupId;
	private String faceUrl;
	private String groupName;

	/**
	 * Never null: a row sent without a type is a group when it has a groupId, else a person.
	 */
	public String getChatType() {
		// For example, a null chatType with groupId "g1" gives "Group", and with both null it
		// gives "C2C". A chatType that was sent is returned as is.
		return chatType != null ? chatType : groupId != null ? "Group" : "C2C";
	}

	public String getVid() {
		return vid;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getNickname() {
		return nickname;
	}

	public String getDeptInfo() {
		return deptInfo;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public String getGroupName() {
		return groupName;
	}
}
