/*
 * Carries data between views as a map of named values plus an id: a repeated key replaces the
 * earlier value, getValueByKey returns null for an absent key, and callers cast what it returns.
 */
package com.yw.platform.view;

import java.util.HashMap;

/**
 * 界面间传递的数据
 */
public class YWTransferInfo {
	private int id;
	private HashMap<String, Object> elements = new HashMap<String, Object>();

	public YWTransferInfo(int id) {
		this.id = id;
	}

	public void addElement(String key, Object value) {
		elements.put(key, value);
	}

	public Object getValueByKey(String key) {
		return elements.get(key);
	}

	@Override
	public String toString() {
		return "YWTransferInfo [id=" + id + ", elements=" + elements + "]";
	}
}
