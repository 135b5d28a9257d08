/*
 * Holds broadcast action strings for download, update and install events. Sender and receiver must
 * use the same constant, because an intent filter matches the action string exactly.
 */
package com.yw.store.receiver;

public class YWReceiverBase {

	/**
	 * Each value must stay unique; otherwise receivers of one event would also get the other.
	 */
	public static final String YWDOWNLOAD_STATE = "ACTION_2";
	public static final String YWDOWNLOAD_RECORD = "ACTION_3";
	// 下载进度更新
	public static final String YWDOWNLOAD_PROGRESS = "ACTION_4";
	// 下载完成
	public static final String YWDOWNLOAD_COMPLETE = "ACTION_5";
	public static final String YWDOWNLOAD_SIZE = "ACTION_6";
	//下载通知更新
	public static final String YWDOWNLOAD_NUM_CHANGE = "ACTION_DOWNLOAD_NUM_CHANGE";
	//更新管理页广播
	public static final String YWUPDATE_NUM_CHANGE = "ACTION_UPDATE_NUM_CHANGE";
	//已安装页广播
	public static final String YWINSTALL_NUM_CHANGE = "ACTION_INSTALL_NUM_CHANGE";
}
