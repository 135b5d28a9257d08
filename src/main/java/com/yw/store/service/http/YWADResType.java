/*
 * Parses an XML advertisement list into a YWADData: paging numbers from the total, page and
 * pagesize tags, and one map per item element built from its title, image, link and link_type
 * children plus ids cut out of the link. Parsing is a single pass of an XmlPullParser. An item's
 * fields are buffered in a YWADInfo and copied into a map when the item closes. After one
 * successful parse the result is marked as the last page, and getData returns the YWADData for the
 * caller to read.
 */
package com.yw.store.service.http;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class YWADResType extends YWResType
{
	private YWADData mDataInfo = null;

	public YWADResType() {
		mDataInfo = new YWADData();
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
	public void setResListData(String str) throws Exception
	{
		InputStream inputstream = new ByteArrayInputStream(str.getBytes());
		setResListData(inputstream);
	}

	@Override
	public void setResListData(InputStream is) throws Exception
	{
		int evtType = -1;
		YWADInfo adInfo = null;
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		// Parser and I/O errors are printed and rethrown, and a malformed number makes parseInt
		// throw NumberFormatException; in every case the stream is closed in finally.
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tagName.equals("root")) {

					} else if (tagName.equals("total")) {
						mDataInfo.total = Integer.parseInt(parser.nextText());
					} else if (tagName.equals("page")) {
						mDataInfo.page = Integer.parseInt(parser.nextText());
					} else if (tagName.equals("pagesize")) {
						mDataInfo.pageSize = Integer.parseInt(parser.nextText());
					} else if (tagName.equals("item")) {
						// Child tags are written into the YWADInfo created at the latest item
						// start, so title, image, link and link_type are expected inside an item.
						adInfo = new YWADInfo();
					} else if (tagName.equals("title")) {
						adInfo.adTitle = parser.nextText();
					} else if (tagName.equals("image")) {
						adInfo.adImageUrl = getAbsoluteUrl(parser.nextText());
					} else if (tagName.equals("link")) {
						adInfo.adLinkUrl = parser.nextText();
					} else if (tagName.equals("link_type")) {
						adInfo.adType = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (tagName.equalsIgnoreCase("item") && adInfo != null) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Concatenating with "" stores a missing title as the string "null".
						map.put("adTitle", adInfo.adTitle+"");
						map.put("adType", adInfo.adType);
						map.put("adImageUrl", adInfo.adImageUrl);
						map.put("adLinkUrl", adInfo.adLinkUrl);
						parseParams(adInfo.adType, adInfo.adLinkUrl, map);
						mDataInfo.infoList.add(map);
					}
					break;
				}
				evtType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally
		{
			is.close();
		}
		// Set unconditionally, so a caller paging through results stops after this response.
		this.setIsLast(true);

		return;
	}
	
	// Takes the ad id from the last path segment of the link and the category id from the one before it
	private void parseParams(String type,String link,Map<String, Object> linkMap)
	{
		String adId = "";
		String adCategoryId = "";
		if(!TextUtils.isEmpty(link)){
			// File.separator is "/" on Android, which matches URL path separators.
			int lastSeparatorIndex = link.lastIndexOf(File.separator);
			if(lastSeparatorIndex != -1){
				String endStr = link.substring(lastSeparatorIndex+1);
				
				if(type.equals("1")){
					int s1 = endStr.indexOf(".");
					adId = endStr.substring(0, s1);
				}else if(type.equals("2")){
					
				}
				linkMap.put("adId", adId);
				
				String linkSub = link.substring(0, lastSeparatorIndex);
				if(!TextUtils.isEmpty(linkSub)){
					int lastSeparatorIndex2 = linkSub.lastIndexOf(File.separator);
					if(lastSeparatorIndex2 != -1){
						adCategoryId = linkSub.substring(lastSeparatorIndex2+1);
						linkMap.put("adCategoryId", adCategoryId);
					}
				}
			}
		}
	}
	
	public class YWADData
	{
		public int page;
		public int total;
		public int pageSize;
		public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
		@Override
		public String toString() {
			return "YWADData [total=" + total + ", page=" + page
					+ ", pageSize=" + pageSize + ", infoList=" + infoList + "]";
		}
	}
	
	public class YWADInfo {
		public String adId;
		public String adTitle;
		public String adCategoryId;
		public String adType;
		public String adImageUrl;
		public String adLinkUrl;
	}
}
