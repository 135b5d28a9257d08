/*
 * The signed-in user, built from a successful login or registration reply and never changed
 * afterwards. The views compare up_username with "1" to block a second user name change.
 */
package com.yw.platform.model;

/**
 * 当前登录用户
 */
public class YWBaseUserInfo {
	private long uid;
	private String userName;
	private String sessionId;
	private String up_username;

	public YWBaseUserInfo(long uid, String userName, String sessionId,
			String up_username) {
		this.uid = uid;
		this.userName = userName;
		this.sessionId = sessionId;
		this.up_username = up_username;
	}

	public long getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUp_username() {
		return up_username;
	}
}
