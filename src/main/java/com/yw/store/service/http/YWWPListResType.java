/*
 * Parses a paged wallpaper list from XML, packing every two consecutive items into one map whose
 * keys carry the item's slot number as a suffix. The total, page and pagesize tags fill
 * YWWPListDataInfo. After parsing, the page field is replaced by the computed page count, and that
 * count, the number of maps and any half-filled map decide whether this response is the last page.
 */
package com.yw.store.service.http;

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

public class YWWPListResType extends YWResType {
	//数据包
	private YWWPListDataInfo mDataInfo;
	/**
	 * Compared with the number of maps times COUNT; fewer than 16 item slots means a short page.
	 */
	public static final byte WPPAGEBASE = 16;
	/**
	 * Number of items packed into each map.
	 */
	private int COUNT =2;
	
	public YWWPListResType(){
		mDataInfo = new YWWPListDataInfo();
	}
	@Override
	public Object getData() {
		return mDataInfo;
	}

	@Override
	public Map<String, Object> getParamsMap() {
		return null;
	}

	@Override
	public void setResListData(String resStr) throws Exception {
		InputStream is = new ByteArrayInputStream(resStr.getBytes());
		setResListData(is);
	}

	@Override
	public void setResListData(InputStream resIs) throws Exception {
		Map<String, Object> tempMap = null;
		// Slot of the current item within the current map, 0 or 1.
		int count = 0;
		 XmlPullParserFactory factory;
		try {
			 factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
	         xpp.setInput(resIs, "UTF-8");
	         int eventType = xpp.getEventType();
	         String node = null;
			while (( eventType != XmlPullParser.END_DOCUMENT)) {
				node = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (node.equalsIgnoreCase("root")) {
			        } else if (node.equalsIgnoreCase("total")) {
			        	mDataInfo.total= Integer.parseInt(xpp.nextText());
			        } else if (node.equalsIgnoreCase("page")) {
			        	mDataInfo.page = Integer.parseInt(xpp.nextText());
			        } else if (node.equalsIgnoreCase("pagesize")) {
			        	mDataInfo.pageSize = Integer.parseInt(xpp.nextText());
			        } else if (node.equalsIgnoreCase("item")) {
			        	// A map is created only at slot 0, so the second item writes into the same
			        	// map with suffix 1. Items A, B, C give {wpId0=A, wpId1=B} and {wpId0=C}.
			        	if(count==0) tempMap = new HashMap<String, Object>();  
			        	
			        }else if (node.equals("id")) {
						tempMap.put("wpId" + count, xpp.nextText());
					} else if (node.equals("typeid")) {
						tempMap.put("typeid" + count, xpp.nextText());
					}  else if (node.equals("title")) {
						tempMap.put("title"+ count, xpp.nextText());
					} else if (node.equalsIgnoreCase("app_images")) {
						// Each src attribute's quoted value becomes an image URL on the image
						// host: the first goes to wpTUrl, the second to wpMUrl, and every later
						// one overwrites wpPUrl.
						String images=xpp.nextText();
						int imgIndex = 0;
						int firstQuotIdx = 0, secondQuotIdx = 0;
						int idx = 0;
						while(true){
							if(idx==-1||secondQuotIdx==-1)break;
							idx = images.indexOf("src");
							if(idx==-1)break;
							// Text up to and including "src" is dropped, so the next search finds
							// the following occurrence.
							images=images.substring(idx+3);
							firstQuotIdx=images.indexOf("\"");
							if(firstQuotIdx!=-1)
								secondQuotIdx=images.indexOf("\"",firstQuotIdx+1);
							// A src without a closing pair of quotes ends the scan.
							if(firstQuotIdx==-1||secondQuotIdx==-1) break;//属性不正常扔掉
							String sectionUrl=images.substring(firstQuotIdx+1, secondQuotIdx);
							if(imgIndex==0){
								tempMap.put("wpTUrl" + count, "http://img.appstore.example" +sectionUrl);
							}else if(imgIndex==1){
								tempMap.put("wpMUrl" + count, "http://img.appstore.example" +sectionUrl);
							}else{
								tempMap.put("wpPUrl" + count, "http://img.appstore.example" +sectionUrl);
							}
							imgIndex++;
							idx=secondQuotIdx;
						}
						
					} else if (node.equalsIgnoreCase("download_num")) {
						tempMap.put("download_num" + count, xpp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (node.equalsIgnoreCase("item")) {
						if (tempMap != null) {
						    // The map is added to the list once both slots are filled, and the
						    // slot counter then resets.
						    count++;
						    if(count==COUNT){
						    	mDataInfo.infoList.add(tempMap);
						    	count=0;
						    }
						}
					} else if (node.equalsIgnoreCase("root") && count>0) {
						// An odd last item leaves a half-filled map, which is added when root
						// ends.
						mDataInfo.infoList.add(tempMap);	
					}
					break;
				}   
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			resIs.close();
		}
		// The page count is total divided by pageSize, rounded up: total 33 and pageSize 16 give
		// 3. A missing or non-positive pageSize gives 1.
		if (mDataInfo.pageSize <= 0) {
			mDataInfo.page = 1;
		} else {
			mDataInfo.page = (mDataInfo.total%mDataInfo.pageSize) > 0 ? mDataInfo.total/mDataInfo.pageSize + 1 : mDataInfo.total/mDataInfo.pageSize;
		}
		// The page is marked last when fewer than 16 slots were filled, when the inherited mPageNo
		// equals the computed page count, or when a half-filled map remains. For example, 7 items
		// give 4 maps, 4*2=8<16, so the page is last.
		if(((mDataInfo.infoList.size()*COUNT<WPPAGEBASE)||mPageNo==mDataInfo.page)||count!=0){
			setIsLast(true);
		}
	}
	public class YWWPListDataInfo {
		public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
		public int total;
		public int page;
		public int pageSize;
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
	
}
