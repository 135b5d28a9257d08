package com.yw.store.ringhelper;

/**
 * One contact row of the contact ring list: name, pinyin sort letter and ring state.
 */
public class ContactsSortModel {
	public long id;
	public String custom;
	public String key;
	public String ringName;
	public boolean isUserSet;
	public boolean isSelected;
	public boolean isChangeDefault;
	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
