/*
 * Read-only status and message from a profile-edit reply, passed to the control's handler methods
 * to build a UI message.
 */
package com.yw.platform.model;

/**
 * 接口返回信息
 */
public class YWReturnInfo {
	private int status;
	private String msg;

	public YWReturnInfo() {
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "YWReturnInfo [status=" + status + ", msg=" + msg + "]";
	}
}
