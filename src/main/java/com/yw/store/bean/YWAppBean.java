/*
 * Mutable record of one app's label, package, version and update flags; the no-argument
 * constructor leaves every field at its default.
 */
package com.yw.store.bean;

public class YWAppBean
{

	/** 应用信息 */
	public String	apkLabel;		// 应用名称
	public String	packageName;	// 应用包名
	public int		versionCode;	// 应用版本号
	public String	versionName;	// 版本名称
	public boolean	updateAble;
	public boolean	ignoreUpdate;

	public YWAppBean()
	{
	}

	/**
	 * updateAble is not a parameter, so it stays false until assigned.
	 */
	public YWAppBean(String packageName, int versionCode, String versionName, String apkLabel, boolean ignoreUpdate)
	{
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.apkLabel = apkLabel;
		this.ignoreUpdate = ignoreUpdate;
	}

	@Override
	public String toString()
	{
		return "PPAppBean [packageName=" + packageName + ", versionCode=" + versionCode + ", versionName=" + versionName + ", apkLabel=" + apkLabel + ", ignoreUpdate=" + ignoreUpdate + "]";
	}

}
