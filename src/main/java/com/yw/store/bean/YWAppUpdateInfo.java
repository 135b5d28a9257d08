package com.yw.store.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The store's own latest version, from the reply
 * {"status":1,"desc":"","data":{"version_code":N,"version_name":"x","update_log":"..","download_url":".."}}.
 */
public class YWAppUpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int versionCode;
	private String updateLog;
	private String downloadUrl;

	/** Throws JSONException when the reply is not a success or lacks a field. */
	public static YWAppUpdateInfo parse(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		if (json.getInt("status") != 1) {
			throw new JSONException(json.optString("desc"));
		}
		JSONObject data = json.getJSONObject("data");
		YWAppUpdateInfo info = new YWAppUpdateInfo();
		info.versionCode = data.getInt("version_code");
		info.updateLog = data.getString("update_log");
		info.downloadUrl = data.getString("download_url");
		return info;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
