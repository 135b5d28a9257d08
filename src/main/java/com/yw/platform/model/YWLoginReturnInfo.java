/*
 * Reply of the sign-in, registration and session requests, filled from JSON through JsonUtility
 * and reflection. YWLoginControl treats status 1 as success. toString leaves out sessionid and
 * up_username.
 */
package com.yw.platform.model;

/**
 * 初始化、登录、注册接口返回信息
 */
public class YWLoginReturnInfo {
	private int status;
	private String desc;
	private long uid;
	private String username;
	private String sessionid;
	private String up_username;

	public YWLoginReturnInfo() {
	}

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public long getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getUp_username() {
		return up_username;
	}

	@Override
	public String toString() {
		return "YWLoginReturnInfo [status=" + status + ", desc=" + desc
				+ ", uid=" + uid + ", username=" + username + "]";
	}
}
