/*
 * One login-history record as stored in YWLoginDBHelper's table. The uid is the row key, time
 * orders the list newest first, and pwd is kept as entered.
 */
package com.yw.platform.base.model;

/**
 * 登录历史记录
 */
public class YWLoginInfo {
	private String name;
	private String pwd;
	private long uid;
	private long time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
