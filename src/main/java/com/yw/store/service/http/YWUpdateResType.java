/*
 * Parses an XML update list into one map per app and builds a JSON array describing the apps
 * supplied at construction. A string response is turned into a byte stream and passed to the
 * stream parser. The parser fills a YWUpdateInfo holder tag by tag, converts it to a map when the
 * item ends, and appends that map to the shared YWUpdateListData returned by getData. It marks the
 * response last only after a successful parse, and every setParam overload does nothing.
 */
package com.yw.store.service.http;

import android.text.TextUtils;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWAppBean;
import com.yw.store.utils.IOStreamUtils;
import com.yw.store.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class YWUpdateResType extends YWResType {
	/**
	 * Caller's map of installed apps, keyed by bundle id and held by reference; only MapToJson
	 * reads it.
	 */
	public Map<String, YWAppBean> mAppInfoMap;
	/**
	 * Created once in the constructor, so each call to a setResListData method appends to the same
	 * infoList; count is never set here.
	 */
	private YWUpdateListData mDataInfo = null;
	
	public YWUpdateResType(Map<String, YWAppBean> appMap){
		mDataInfo = new YWUpdateListData();
		mAppInfoMap = appMap;
	}
	
	@Override
	public Object getData() {
		return this.mDataInfo;
	}

	public void setResListData(byte[] resBytes) {

	}

	@Override
	public void setParam(int index, int param) {

	}

	@Override
	public void setParam(int index, String param) {

	}

	@Override
	public void setParam(int index, double param) {

	}

	@Override
	public void setResListData(String resStr) throws Exception {
		// A null or empty string is rejected before any parsing.
		if(TextUtils.isEmpty(resStr)) {
			throw new Exception("parse content is null.");
		}
		
		InputStream is = new ByteArrayInputStream(resStr.getBytes());
		
		setResListData(is);
	}
	
	/**
	 * Mutable holder for one item; appSize and appType are never assigned by the parser, so the
	 * maps carry their default values.
	 */
	public class YWUpdateInfo{
		public int appId;
		public int versionCode;
		public int appCategoryId;
		public int appDownLoadCount;
		public byte appType;
		public String appName;
		public String appIconUrl;
		public String appVersion;
		public String appDownloadUrl;
		public String appUpdateTime;
		public String appBundleId;
		public String appSize;
		public String updateContent;

		@Override
		public String toString() {
			return "PPUpdateInfo [ bundleId=" + appBundleId + ", versionCode=" + versionCode + ", version="
					+ appVersion + ", url=" + appDownloadUrl + ", appId="
					+ appId + ", appName=" + appName + ", appSize=" + appSize + ", appIconUrl="
					+ appIconUrl + ", appDownLoadCount=" + appDownLoadCount
					+ "]";
		}
	}
	
	public class YWUpdateListData {
		public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
		public int count;
	}
	
	/**
	 * Wraps the result of StringUtils.replaceBlank in double quotes for use as a JSON key or
	 * string value.
	 */
	private String getJsonStr(String originStr){
		return "\"" + StringUtils.replaceBlank(originStr) + "\"";
	}
	
	/**
	 * Serialises the apps as a JSON array with one object per map entry whose update is not
	 * ignored, in the map's iteration order.
	 * Example: [{"packageName":"a.b","versionName":"1.0","apkName":"A","versionCode":3}].
	 * An empty map gives "" rather than "[]".
	 */
	public String MapToJson() {
		if(mAppInfoMap.size() > 0) {
			boolean first = true;
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			Iterator<String> iter = mAppInfoMap.keySet().iterator();
			while(iter.hasNext()) {
				String bundleId = iter.next();
				YWAppBean value = mAppInfoMap.get(bundleId);
				// A skipped app leaves first unchanged, so the next written object gets no leading
				// comma; if every app is ignored the result is "[]".
				if (value.ignoreUpdate)
					continue;
				if(!first){
					sb.append(",");
				} else {
					first = false;
				}
				sb.append("{");
				sb.append(getJsonStr("packageName") + ":" + getJsonStr(value.packageName) + ",");
				sb.append(getJsonStr("versionName") + ":" + getJsonStr(value.versionName) + ",");
				sb.append(getJsonStr("apkName") + ":" + getJsonStr(value.apkLabel) + ",");
				// versionCode is written unquoted as a JSON number and ends the object, so it has
				// no trailing comma.
				sb.append(getJsonStr("versionCode") + ":" + value.versionCode);
				sb.append("}");
			}
			sb.append("]");
			return sb.toString();
		}
		return "";
	}
	
	@Override
	public Map<String, Object> getParamsMap() {
		return null;
	}
	
	@Override
	public void setResListData(InputStream resIs) throws Exception {
		if (null == resIs) {
			throw new Exception("parse content is null.");
		}

		// Parses <root><item>...</item></root>, one update entry per item
		Map<String, Object> tempMap = null;
		
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;
		YWUpdateInfo pPUpdateInfo = null;
		String node = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
			xpp.setInput(resIs, "UTF-8");
		
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
	            // getName gives null for text and document events; node is dereferenced only in
	            // the tag cases.
	            node = xpp.getName();
			
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (node.equals("root")) {
				        } else if (node.equals("item")) {
				        	// Each item tag starts a fresh holder that the following child tags
				        	// fill.
				        	pPUpdateInfo = new YWUpdateInfo();
				        } else if (node.equals("id")) {
				        	// nextText reads the element's text and moves to its end tag; a
				        	// non-numeric value makes parseInt throw NumberFormatException, which
				        	// neither catch handles, so it propagates after the finally closes the
				        	// stream.
				        	pPUpdateInfo.appId = Integer.parseInt(xpp.nextText());
						} else if (node.equals("typeid")) {
							pPUpdateInfo.appCategoryId = Integer.parseInt(xpp.nextText());
				        }  else if (node.equals("title")) {
				        	pPUpdateInfo.appName = xpp.nextText();
				        } else if (node.equals("logo")) {
							// The icon path in the response is prefixed with a fixed host to form
							// a full URL.
							pPUpdateInfo.appIconUrl = "http://mobile.appstore.example" + xpp.nextText();
				        } else if (node.equals("version")) {
							pPUpdateInfo.appVersion = xpp.nextText();
				        } else if (node.equals("download_num")) {
							pPUpdateInfo.appDownLoadCount = Integer.parseInt(xpp.nextText());
				        } else if (node.equals("download_src")) {
				        	pPUpdateInfo.appDownloadUrl = xpp.nextText();
				        } else if (node.equals("pubdate")) {
							pPUpdateInfo.appUpdateTime = xpp.nextText();
							// The bundle id is derived from the download URL, so download_src must
							// come before pubdate; a later non-empty package_name replaces it.
							pPUpdateInfo.appBundleId = IOStreamUtils.parsePackname(pPUpdateInfo.appDownloadUrl);
				        } else if (node.equals("package_name")) {
				        	String pName = xpp.nextText();
				        	if (TextUtils.isEmpty(pName) == false) {
				        		pPUpdateInfo.appBundleId = pName;
				        	}
				        } else if (node.equals("apk_name")) {
				        	// 无效字段
				        } else if (node.equals("version_code")) {
				        	pPUpdateInfo.versionCode = Integer.parseInt(xpp.nextText());
				        }
				        
						break;
						
					case XmlPullParser.END_TAG:
						
						 // At the end of an item, appId and appCategoryId are stored as strings,
						 // while the download count, type and version code are stored as boxed
						 // numbers.
						 if (node.equalsIgnoreCase("item")) {
				        	 if (pPUpdateInfo != null) {
								 tempMap = new HashMap<String, Object>();
								 tempMap.put("appId", "" + pPUpdateInfo.appId);
								 tempMap.put("appName", pPUpdateInfo.appName);
								 tempMap.put("appIUrl", pPUpdateInfo.appIconUrl);
								 tempMap.put("appDownTimes", pPUpdateInfo.appDownLoadCount);
								 tempMap.put("appDUrl", pPUpdateInfo.appDownloadUrl);
								 tempMap.put("appCategoryId", "" + pPUpdateInfo.appCategoryId);
								 tempMap.put("appSize", pPUpdateInfo.appSize);
								 tempMap.put("appType", pPUpdateInfo.appType);
								 tempMap.put("appVersion", pPUpdateInfo.appVersion);
								 tempMap.put("appVersionCode", pPUpdateInfo.versionCode);
								 tempMap.put("appBundleId", pPUpdateInfo.appBundleId);
								 // The displayed state comes from YWApplication using the bundle
								 // id and download URL.
								 tempMap.put("appState", YWApplication
										 .getUpdateAppState(pPUpdateInfo.appBundleId, pPUpdateInfo.appDownloadUrl, true));
								 mDataInfo.infoList.add(tempMap);
				        	 }
						 }
						 break;
				}
				
			    eventType = xpp.next();
			}
		} catch (XmlPullParserException e1) {
			// Parse and I/O errors are logged and passed on to the caller, so an incomplete
			// response is not marked last.
			e1.printStackTrace();
			throw e1;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed whether parsing succeeds or fails.
			resIs.close();
		}
		// Reached only when no exception was thrown.
		setIsLast(true);
		
	}

}
