/*
 * Profile record for the user centre screen, with getters only. YWEditUserInfoView shows it only
 * when status is 1. It treats a question_id above 0 as a security question set, an empty sfznum as
 * not verified, and an up_username of "1" as a name already changed. toString prints only status,
 * uid and username.
 */
package com.yw.platform.model;

/**
 * 用户中心用户资料
 */
public class YWUserInfo {
	private int status;
	private String msg;
	private long uid;
	private String username;
	private String realname;
	private String sfznum;
	private String gender;
	private String mobile;
	private String email;
	private int question_id;
	private String up_username;

	public YWUserInfo() {
	}

	public int getStatus() {
		return status;
	}

	public long getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getRealname() {
		return realname;
	}

	public String getSfznum() {
		return sfznum;
	}

	public String getGender() {
		return gender;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public int getQuestion_id() {
		return question_id;
	}

	public String getUp_username() {
		return up_username;
	}

	@Override
	public String toString() {
		return "YWUserInfo [status=" + status + ", uid=" + uid + ", username="
				+ username + "]";
	}
}
