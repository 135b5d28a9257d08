/*
 * Parses a ranking XML response into a YWRankListData: the root's num attribute becomes the count,
 * each rank element becomes a YWRankInfoData named by its typeid and typename attributes, and each
 * item's child elements become one map of strings added to the enclosing rank. getData() returns
 * that same object; the setParam overrides do nothing and getParamsMap() returns null. A
 * successful parse always marks the result as the last page.
 */
package com.yw.store.service.http;

import com.yw.store.YWApplication;
import com.yw.store.utils.IOStreamUtils;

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

public class YWRankResType extends YWResType {
	/**
	 * One ranking; each map in mRankAppLists uses keys such as appId, appName, appIUrl and
	 * appDUrl.
	 */
	public class YWRankInfoData {
		public String rankId;
		public String rankName;
		public List<Map<String, Object>> mRankAppLists = new ArrayList<Map<String, Object>>();
	}

	public class YWRankListData {
		public int count;
		public List<YWRankInfoData> infoList = new ArrayList<YWRankInfoData>();
	}

	/**
	 * Created once per instance and never cleared, so a second parse appends more ranks to the
	 * same list.
	 */
	private YWRankListData mDataInfo = new YWRankListData();

	@Override
	public Object getData() {
		return mDataInfo;
	}

	@Override
	public Map<String, Object> getParamsMap() {
		return null;
	}

	@Override
	public void setParam(int typeID, int value) {

	}

	@Override
	public void setParam(int typeID, String value) {

	}

	@Override
	public void setParam(int typeID, double value) {

	}

	@Override
	public void setResListData(InputStream inputstream) throws IOException {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlpullparser = factory.newPullParser();
			xmlpullparser.setInput(inputstream, "UTF-8");
			Map<String, Object> appDetailMap = null;
			YWRankInfoData rankinfo = null;
			for (int eventType = xmlpullparser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlpullparser
					.next()) {
				// getName() is null for text events, but tag is only used in the START_TAG and
				// END_TAG branches.
				String tag = xmlpullparser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equals("root")) {
						// A missing or non-numeric num attribute throws NumberFormatException,
						// which the catch blocks do not handle; the finally still closes the
						// stream.
						mDataInfo.count = Integer.parseInt(xmlpullparser
								.getAttributeValue(null, "num"));
					} else if (tag.equals("rank")) {
						rankinfo = new YWRankInfoData();
						rankinfo.rankId = xmlpullparser.getAttributeValue(null,
								"typeid");
						rankinfo.rankName = xmlpullparser.getAttributeValue(
								null, "typename");

					} else if (tag.equals("item")) {
						// Each item gets a fresh map; an id or similar element seen before any
						// item would hit a null map.
						appDetailMap = new HashMap<String, Object>();
					} else if (tag.equals("id")) {
						appDetailMap.put("appId", xmlpullparser.nextText());
					} else if (tag.equals("typeid")) {
						appDetailMap.put("appCategoryId",
								xmlpullparser.nextText());
					} else if (tag.equals("typename")) {
						appDetailMap.put("appCategoryName",
								xmlpullparser.nextText());
					} else if (tag.equals("title")) {
						appDetailMap.put("appName", xmlpullparser.nextText());
					} else if (tag.equals("logo")) {
						// getAbsoluteUrl turns the logo path into a full URL.
						String url = getAbsoluteUrl(xmlpullparser.nextText());
						appDetailMap.put("appIUrl", url);
					} else if (tag.equals("version")) {
						appDetailMap.put("appVersion", xmlpullparser.nextText());
					} else if (tag.equals("download_num")) {
						appDetailMap.put("appDownTimes",
								xmlpullparser.nextText());
					} else if (tag.equals("download_src")) {
						appDetailMap.put("appDUrl", xmlpullparser.nextText());
					} else if (tag.equals("pubdate")) {
						appDetailMap.put("appUpdateTime",
								xmlpullparser.nextText());
						// The package name and install state are derived from appDUrl, so
						// download_src must come before pubdate inside an item or the lookup gets
						// null.
						String packname = IOStreamUtils
								.parsePackname((String) appDetailMap
										.get("appDUrl"));
						appDetailMap.put("appBundleId", packname);
						appDetailMap.put("appState", YWApplication
								.getAppState(packname, (String) appDetailMap
										.get("appDUrl")));
					}

					break;

				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("item")) {
						// Items that appear before any rank element are dropped.
						if (rankinfo != null)
							rankinfo.mRankAppLists.add(appDetailMap);
					} else if (tag.equalsIgnoreCase("rank")) {
						if (rankinfo != null)
							mDataInfo.infoList.add(rankinfo);
					}
					break;
				default:
					break;
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Parser errors are rethrown as IOException to match the declared signature.
			throw new IOException(e.toString());
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		} finally {
			// The stream is closed on every path.
			inputstream.close();
		}
		// Reached only when parsing finished without an exception.
		setIsLast(true);
	}

	@Override
	public void setResListData(String resInfo) throws IOException {
		// The string is encoded with the platform default charset and parsed as UTF-8; on Android
		// the default is UTF-8, so the two agree.
		ByteArrayInputStream inputstream = new ByteArrayInputStream(
				resInfo.getBytes());
		setResListData(inputstream);

	}

}
