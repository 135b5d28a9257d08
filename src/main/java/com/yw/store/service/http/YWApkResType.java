/*
 * Parses an XML application list into a YWApkDataInfo, one map per item, for list screens. The raw
 * stream is first read to a string and passed through StringUtils.cancelHtmlTags. It is then
 * parsed with an XmlPullParser whose tag names match case-insensitively. Each item's fields
 * collect in a PPApkInfo and are copied into a map when the item closes, together with an install
 * state from YWApplication.getAppState. Afterwards page is replaced by the page count, and
 * setIsLast is decided from the item count and mPageNo.
 */
package com.yw.store.service.http;

import android.text.TextUtils;

import com.yw.store.YWApplication;
import com.yw.store.utils.IOStreamUtils;
import com.yw.store.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class YWApkResType extends YWResType
{
	private YWApkDataInfo mDataInfo = null;

	public YWApkResType() {
		mDataInfo = new YWApkDataInfo();
	}

	@Override
	public void setResListData(String str) throws Exception
	{
		InputStream inputstream = new ByteArrayInputStream(str.getBytes());
		setResListData(inputstream);
	}

	/**
	 * Returns the element's text and, if the parser is not then on an END_TAG, advances it to the
	 * next tag.
	 */
	private String safeNextText(XmlPullParser parser)  throws XmlPullParserException, IOException {
		String result = parser.nextText();
		if(parser.getEventType() != XmlPullParser.END_TAG){
			parser.nextTag();
		}
		return result;
	}
	@Override
	public void setResListData(InputStream inputstream) throws Exception {

		String str = IOStreamUtils.inputStream2String(inputstream);
		// The original stream is closed here because parsing works on the re-encoded copy, which
		// the finally block closes.
		inputstream.close();
		str = StringUtils.cancelHtmlTags(str);
		InputStream is = new ByteArrayInputStream(str.getBytes());
		int evtType = -1;
		PPApkInfo appInfo = null;
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("root")) {
					} else if (tagName.equalsIgnoreCase("total")) {
						mDataInfo.total = Integer.parseInt(parser.nextText());
					} else if (tagName.equalsIgnoreCase("page")) {
						mDataInfo.page = Integer.parseInt(parser.nextText());
					} else if (tagName.equalsIgnoreCase("pagesize")) {
						mDataInfo.pageSize = Integer.parseInt(parser.nextText());
					} else if (tagName.equalsIgnoreCase("item")) {
						appInfo = new PPApkInfo();
					} else if (tagName.equalsIgnoreCase("id")) {
						appInfo.appId = Integer.parseInt(parser.nextText());
					} else if (tagName.equalsIgnoreCase("typeid")) {
						appInfo.appCategoryId = Integer.parseInt(parser.nextText());
					} else if (tagName.equalsIgnoreCase("title")) {
						appInfo.appName = parser.nextText();
					} else if (tagName.equalsIgnoreCase("logo")) {
						appInfo.appIconUrl = getAbsoluteUrl(parser.nextText());
					} else if (tagName.equalsIgnoreCase("version")) {
						appInfo.appVersion = parser.nextText();
					} else if (tagName.equalsIgnoreCase("download_num")) {
						appInfo.appDownLoadCount = (parser.nextText());
					} else if (tagName.equalsIgnoreCase("download_src")) {
						appInfo.appDownloadUrl = parser.nextText();
					} else if (tagName.equalsIgnoreCase("pubdate")) {
						appInfo.appUpdateTime = parser.nextText();
						// The package id is derived from the download URL already stored, so
						// download_src must come before pubdate within an item.
						appInfo.appBundleId = IOStreamUtils.parsePackname(appInfo.appDownloadUrl);
					}
					else if (tagName.equalsIgnoreCase("desc")) {
						// Brief description: up to the first full stop, else the first 40 chars plus "..."
						String desc = parser.nextText();
						// E.g. "Fast browser。Saves data" gives "Fast browser"; a 10-character text
						// with no full stop keeps all 10 characters and still gets "..."; a stop
						// at index 40 is cut there with no "...".
						int jpIndex = desc.indexOf("。");
						int lastIndex = desc.length()>40?40:desc.length();
						if(jpIndex == -1){
							desc = desc.substring(0, lastIndex)+"...";
						}else if(jpIndex>40){
							desc = desc.substring(0, lastIndex)+"...";
						}else{
							desc = desc.substring(0, jpIndex);
						}
						appInfo.briefDesc = desc.trim();
					}
					break;
				case XmlPullParser.END_TAG:
					if (tagName.equalsIgnoreCase("item") && appInfo != null) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Ids are stored as strings, while appSize, appType, appReviewCount and
						// appGrade have no tag in this parser and keep their defaults (null, 0, 0,
						// 0.0).
						map.put("appId", appInfo.appId+"");
						map.put("appName", appInfo.appName);
						map.put("appIUrl", appInfo.appIconUrl);
						map.put("appVersion", appInfo.appVersion);
						map.put("appDownTimes", appInfo.appDownLoadCount);
						map.put("appDUrl",appInfo.appDownloadUrl);
						map.put("appUpdateTime", appInfo.appUpdateTime);
						map.put("appCategoryId", appInfo.appCategoryId+"");
						map.put("appPackageType", appInfo.appType+"");
						map.put("appSize", appInfo.appSize);
						map.put("appType", appInfo.appType);
						map.put("appBundleId", appInfo.appBundleId);
						map.put("appState", YWApplication.getAppState(appInfo.appBundleId,appInfo.appDownloadUrl));
						map.put("appReviewCount", appInfo.appReviewCount);
						map.put("appGrade", appInfo.appGrade);
						// Falls back to the title when no desc tag was seen or the desc trimmed to
						// empty.
						if(TextUtils.isEmpty(appInfo.briefDesc)){
							map.put("desc", appInfo.appName);
						}else{
							map.put("desc", appInfo.briefDesc);
						}
						mDataInfo.infoList.add(map);
					}
					break;
				}
				evtType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}finally
		{
			is.close();
		}
		
		// page becomes the number of pages, rounded up: total 45 with pageSize 20 gives 45 / 20 =
		// 2, plus 1 for the remainder 5, so 3; a missing or zero pageSize gives 1.
		if (mDataInfo.pageSize <= 0) {
			mDataInfo.page = 1;
		} else {
			mDataInfo.page = (mDataInfo.total % mDataInfo.pageSize) > 0 ? (mDataInfo.total / mDataInfo.pageSize) + 1
					: (mDataInfo.total / mDataInfo.pageSize);
		}

		// Fewer than 20 items, or mPageNo equal to the page count, marks the last page; otherwise
		// isLast is left as it was.
		if(mDataInfo.infoList.size() < 20){
			this.setIsLast(true);
		}else if(mPageNo == mDataInfo.page){
			this.setIsLast(true);
		}
	}
	
	@Override
	public void setParam(int p1,int p2)
	{
		
	}

	@Override
	public void setParam(int p1,String p2)
	{
	}

	@Override
	public void setParam(int p1,double p2)
	{

	}
	
	@Override
	public Object getData()
	{
		return mDataInfo;
	}
	
	@Override
	public Map<String, Object> getParamsMap()
	{
		return null;
	}
	
	
	public class YWApkDataInfo
	{
		public int page;
		public int total;
		public int pageSize;
		public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
		public char ltype;
		public char rtype;
		public short id;
	}
	
	public class PPApkInfo
	{
		public int appId;
		public int appCategoryId;
		public int appPhoneTypeId;
		public int appItemId;
		public String appCategoryName;
		public byte appType;
		public String appSize;
		public float appGrade;
		public int appReviewCount;
		public char appStar;
		public String briefDesc;
		public String appName;
		public String appIconUrl;
		public String appDownloadUrl;
		public String appVersion;
		public String appDownLoadCount;
		public String appUpdateTime;
		public String appBundleId;
		
	}
}
