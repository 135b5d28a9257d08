/*
 * Plain data holder for one app's details, with public fields set directly by callers and a
 * toString that prints every field in declaration order under the label PPDetailDataInfo.
 */
package com.yw.store.service.http.runnable;

import com.yw.store.bean.YWBaseImplEntity;

public class YWDetailDataInfo extends YWBaseImplEntity{
	
	private static final long serialVersionUID = 1L;
	public int appId ;
	public String appName;
	public String appIconUrl;
	public String appCategoryName;
	public String appUpdateTime;
	/**
	 * Held as text, not a number, so no arithmetic is done on it here.
	 */
	public String appDownloadCount;
	public String appVerDescription;
	public String appSize;
	public String appMoney;
	public String appSeller;
	public String appDescription;
	public String appDUrl;
	public String appVersion;
	/**
	 * Numeric id kept separately from the textual appVersion.
	 */
	public int appVersionId;
	public String appScreenShotUrl;
	public String appBundleId;
	/**
	 * Stored as a byte, so only values from -128 to 127 fit.
	 */
	public byte appStar;
	public String appRequirements;
	public String appLanguage;
	public String appUpdateLog;
	public String postFix;
	
	@Override
	public String toString() {
		return "PPDetailDataInfo [appId=" + appId + ", appName=" + appName
				+ ", appIconUrl=" + appIconUrl + ", appCategoryName="
				+ appCategoryName + ", appUpdateTime=" + appUpdateTime
				+ ", appDownloadCount=" + appDownloadCount
				+ ", appVerDescription=" + appVerDescription + ", appSize="
				+ appSize + ", appMoney=" + appMoney + ", appSeller="
				+ appSeller + ", appDescription=" + appDescription
				+ ", appDUrl=" + appDUrl + ", appVersion=" + appVersion
				+ ", appVersionId=" + appVersionId + ", appScreenShotUrl="
				+ appScreenShotUrl + ", appBundleId=" + appBundleId
				+ ", appStar=" + appStar + ", appRequirements="
				+ appRequirements + ", appLanguage=" + appLanguage
				+ ", appUpdateLog=" + appUpdateLog + ", postFix=" + postFix
				+ "]";
	}

}
