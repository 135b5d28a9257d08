/*
 * Parses a paged XML list of appeal records into a YWAppealsData that getData exposes. The caller
 * sets the page with setParam type 1, which getParamsMap sends as "p". The response then goes to
 * setResListData, which fills total, page and pageSize, appends one map per item, and marks
 * whether this page is the last. The same data object is kept for the instance's lifetime, so
 * repeated parses append to its list.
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

public class YWAppealResType extends YWResType {
	/**
	 * Holds one item's values while its child tags are read; it is turned into a map at the item's
	 * end tag, so callers only ever see maps.
	 */
	public class YWAppealInfo{
		public String appealTime;
		public String appealId;
		public String appealState;
		public String appealRemark;
		@Override
		public String toString() {
			return "PPAppealInfo [appealTime=" + appealTime + ", appealId="
					+ appealId + ", appealState=" + appealState
					+ ", appealRemark=" + appealRemark + "]";
		}
	}
	public class YWAppealsData {
		public int total = 0;
		public int page = 0;
		public int pageSize = 0;
		/**
		 * Each entry has the keys appealTime, appealId, appealState and appealRemark, and a tag
		 * missing from an item leaves null under its key. It is never cleared.
		 */
		public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
		@Override
		public String toString() {
			return "YWAppealsData [total=" + total + ", pageCount=" + page
					+ ", pageReviewCount=" + pageSize + ", infoList="
					+ infoList + "]";
		}
	}
	private YWAppealsData mDataInfo = null;
	public YWAppealResType() {
		mDataInfo = new YWAppealsData();
	}
	@Override
	public Object getData() {
		return mDataInfo;
	}

	@Override
	public Map<String, Object> getParamsMap() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("p", mPageNo);
		return params;
	}

	@Override
	public void setResListData(String resStr) throws Exception {
		// Wraps the text as a stream so both inputs go through the one parser below, which also
		// closes it.
		ByteArrayInputStream inputstream = new ByteArrayInputStream(
				resStr.getBytes());
		setResListData(inputstream);
	}

	@Override
	public void setResListData(InputStream inputStream) throws IOException {
		try {
			YWAppealInfo tmpInfo = null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				// Fields match exact, case-sensitive tag names, while the item end tag below is
				// matched ignoring case; nextText reads the element's text and leaves the parser
				// on its end tag.
				case XmlPullParser.START_TAG:
					if (tagName.equals("root")) {
					} else if (tagName.equals("total")) {
						// A non-numeric value throws NumberFormatException, which neither catch
						// handles: it leaves after the finally closes the stream, and setIsLast is
						// not reached.
						mDataInfo.total = Integer.parseInt(parser.nextText());
					} else if (tagName.equals("page")) {
						mDataInfo.page = Integer.parseInt(parser.nextText());
					} else if (tagName.equals("pagesize")) {
						mDataInfo.pageSize = Integer.parseInt(parser.nextText());
					} else if (tagName.equals("item")) {
						tmpInfo = new YWAppealInfo();
					} else if (tagName.equals("appealtime")) {
						tmpInfo.appealTime = parser.nextText();
					} else if (tagName.equals("id")) {
						tmpInfo.appealId = parser.nextText();
					} else if (tagName.equals("status")) {
						tmpInfo.appealState = parser.nextText();
					} else if (tagName.equals("detial")) {
						tmpInfo.appealRemark = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					// The null check skips an item end tag that had no matching start.
					if (tagName.equalsIgnoreCase("item")
							&& (tmpInfo != null)) {
						HashMap map = new HashMap();
						map.put("appealTime", tmpInfo.appealTime);
						map.put("appealId", tmpInfo.appealId);
						map.put("appealState", tmpInfo.appealState);
						map.put("appealRemark", tmpInfo.appealRemark);
						mDataInfo.infoList.add(map);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			inputStream.close();
		}
		// mPageNo counts from 0, so this page ends the list once its pages hold the total. A
		// missing pagesize makes it a single page.
		setIsLast(mDataInfo.pageSize <= 0 || (mPageNo + 1) * mDataInfo.pageSize >= mDataInfo.total);
	}

	@Override
	public void setParam(int type, int value) {
		// Only type 1, the page number, is used; other types and the String and double overloads
		// change nothing.
		if (type == 1) {
			mPageNo = value;
		}
	}

	@Override
	public void setParam(int type, String value) {

	}

	@Override
	public void setParam(int type, double value) {
	}

}
