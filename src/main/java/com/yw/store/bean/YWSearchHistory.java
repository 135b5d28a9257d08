/*
 * Holds one search history entry, a type and a keyword; the no-argument constructor leaves both
 * null.
 */
package com.yw.store.bean;

public class YWSearchHistory
{
	public String	type, keyword;

	public YWSearchHistory(String type, String keyWord)
	{
		this.type = type;
		this.keyword = keyWord;
	}

	public YWSearchHistory()
	{
		super();
	}

	@Override
	public String toString()
	{
		return "YWSearchHistory [type=" + type + ", keyWord=" + keyword + "]";
	}

}
