/*
 * Parses an XML list of ringtones into YWRingListDataInfo, producing one map per item that
 * includes the local download state from YWFileManager. The request side does nothing:
 * getParamsMap returns null and each setParam ignores its input. After parsing, it replaces page
 * with the computed page count and sets the last-page flag.
 */
package com.yw.store.service.http;

import com.yw.store.service.manager.YWFileManager;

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

/**
 * 铃声，获取铃声列表
 */
public class YWRingListResType extends YWResType {

	/**
	 * Never replaced or cleared, so parsing twice on one instance appends both replies' items.
	 */
	YWRingListDataInfo mDataInfo = null;

	public YWRingListResType() {
		mDataInfo = new YWRingListDataInfo();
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
	public void setParam(int key, int value) {
	}

	@Override
	public void setParam(int key, String value) {
	}

	@Override
	public void setParam(int key, double value) {

	}

	@Override
	public void setResListData(String strdata) throws Exception {
		ByteArrayInputStream inputstream = new ByteArrayInputStream(strdata.getBytes());
		this.setResListData(inputstream);
	}

	/**
	 * Holds the item being read; its fields are copied into a map when the item closes.
	 */
	public class YWRingInfo {
		public String ringId;
		public String downloadUrl;
		public String ringName;
		public String ringTime;
		public String ringSize;
		public int ringDownLoadCount;
	}

	public class YWRingListDataInfo {
		public int total;
		public int page;
		public int pageSize;
		public String totalRingSize;
		public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
	}

	@Override
	public void setResListData(InputStream inputStream) throws Exception {
		int eventType = -1;
		XmlPullParserFactory parserFactory;
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			eventType = xmlPullParser.getEventType();

			String nodeName = null;
			YWRingInfo mRingInfo = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				nodeName = xmlPullParser.getName();

				switch (eventType) {
				// 事件开始
				case XmlPullParser.START_TAG:
					// Tag names match case-insensitively here, unlike in the review and category
					// parsers.
					if (nodeName.equalsIgnoreCase("root")) {
					} else if (nodeName.equalsIgnoreCase("total")) {
						mDataInfo.total = Integer.parseInt(xmlPullParser.nextText());
					} else if (nodeName.equalsIgnoreCase("page")) {
						mDataInfo.page = Integer.parseInt(xmlPullParser.nextText());
					} else if (nodeName.equalsIgnoreCase("pagesize")) {
						mDataInfo.pageSize = Integer.parseInt(xmlPullParser.nextText());
					} else if (nodeName.equalsIgnoreCase("item")) {
						mRingInfo = new YWRingInfo();
					} else if (nodeName.equalsIgnoreCase("id")) {
						mRingInfo.ringId = xmlPullParser.nextText();
					} else if (nodeName.equalsIgnoreCase("download_src")) {
						mRingInfo.downloadUrl = xmlPullParser.nextText();
					} else if (nodeName.equalsIgnoreCase("title")) {
						mRingInfo.ringName = xmlPullParser.nextText();
					} else if (nodeName.equalsIgnoreCase("version")) {
						// The version text is stored as the ring's time and softsize as its size,
						// both as raw strings.
						mRingInfo.ringTime = xmlPullParser.nextText();
					} else if (nodeName.equalsIgnoreCase("softsize")) {
						mRingInfo.ringSize = xmlPullParser.nextText();
					} else if (nodeName.equalsIgnoreCase("download_num")) {
						// download_num must be an integer; an empty or non-numeric value throws
						// NumberFormatException, which the catch blocks below do not intercept,
						// though finally still closes the stream.
						mRingInfo.ringDownLoadCount = Integer.parseInt(xmlPullParser.nextText());
					}
					break;
				// 事件结束
				case XmlPullParser.END_TAG:
					if (nodeName.equalsIgnoreCase("item")) {
						if (mRingInfo != null) {
							Map<String, Object> mapItem = new HashMap<String, Object>();
							mapItem.put("ringName", mRingInfo.ringName);
							mapItem.put("ringSize", mRingInfo.ringSize);
							mapItem.put("downUrl", mRingInfo.downloadUrl);
							mapItem.put("ringTime", mRingInfo.ringTime);
							mapItem.put("ringDownLoadCount", mRingInfo.ringDownLoadCount);
							// The state comes from the ring's name, and getRingFilePathByState
							// combines that state with the download URL and name to choose the
							// ringUrl value.
							byte ringState = YWFileManager.getRingState(mRingInfo.ringName);
							mapItem.put("ringState", ringState);
							String localUrl = YWFileManager.getRingFilePathByState(mRingInfo.downloadUrl,
									mRingInfo.ringName, ringState);
							mapItem.put("ringUrl", localUrl);
							mDataInfo.infoList.add(mapItem);
						}
					}
					// Runs on every end tag, not just item ends, and writes the same fixed text
					// each time regardless of the reply.
					mDataInfo.totalRingSize = "22M";
					break;
				}
				// 获取下一个事件
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			inputStream.close();
		}
		
		
		// Ceiling division, so total 41 with pageSize 20 gives 3. A missing or non-positive
		// pageSize gives 1.
		if (mDataInfo.pageSize <= 0) {
			mDataInfo.page = 1;
		} else {
			mDataInfo.page = mDataInfo.total % mDataInfo.pageSize > 0 ? mDataInfo.total / mDataInfo.pageSize + 1 : mDataInfo.total / mDataInfo.pageSize;
		}
		
		// For example, 20 items with total 40 and pageSize 20 give page 2. With mPageNo 2 the flag
		// is set, and with mPageNo 1 it keeps its previous value.
		if (mDataInfo.infoList.size() < PAGEBASE || mPageNo == mDataInfo.page) {
			setIsLast(true);
		}
	}
}
