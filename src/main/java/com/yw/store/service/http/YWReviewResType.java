/*
 * Builds the request for one page of an app's reviews and parses the XML reply into a
 * PPReviewsData. setParam stores the app id and page number, and getParamsMap sends them as "app"
 * and "p". setResListData walks the XML and turns each item element into a map in infoList.
 * Afterwards it replaces the page field with a computed page count and sets the last-page flag, so
 * setParam must be called before parsing for that check to use the requested page.
 */
package com.yw.store.service.http;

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

/**
 * 评论数据
 */
public class YWReviewResType extends YWResType {

    /**
     * Created once per instance and only appended to, so parsing twice on the same object
     * accumulates items from both replies.
     */
    private PPReviewsData mDataInfo = null;
    private int mAppId;

    public YWReviewResType() {
        mDataInfo = new PPReviewsData();
    }

    @Override
    public Object getData() {
        return mDataInfo;
    }

    @Override
    public Map<String, Object> getParamsMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Values are boxed Integers; mAppId stays 0 if no APPID key was set.
        map.put("app", mAppId);
        map.put("p", mPageNo);
        return map;
    }

    @Override
    public void setParam(int key, int value) {
        // Keys other than APPID and PAGENO are ignored.
        if (key == APPID) {
            mAppId = value;
        } else if (key == PAGENO) {
            mPageNo = value;
        }
    }

    @Override
    public void setParam(int key, String value) {
    }

    @Override
    public void setParam(int key, double value) {
    	
    }

    
	@Override
	public void setResListData(String strdata) throws Exception {
		// Wraps the string's bytes and reuses the stream parser, which also closes the stream.
		ByteArrayInputStream inputstream = new ByteArrayInputStream(strdata.getBytes());
		this.setResListData(inputstream);
	}
	
	
    /**
     * Parsed result: total, pageSize, the computed page count, and one map per review.
     */
    public class PPReviewsData {
        public int total;
        public int page;
        public int pageSize;
        public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();

        @Override
        public String toString() {
            return "PPReviewsData [total=" + total + ", page=" + page + ", pageSize=" + pageSize + ", infoList="
                    + infoList + "]";
        }
    }

    /**
     * Holds one item while its child elements are read; its fields are copied into a map at the
     * item's end tag.
     */
    public class PPReviewInfo {
        public String userIconUrl;
        public String userName;
        public String reviewContent;
        public String phoneType;
        public String publishTime;

        @Override
        public String toString() {
            return "PPReviewInfo [userIconUrl=" + userIconUrl + ", userName=" + userName + ", reviewContent="
                    + reviewContent + ", phoneType=" + phoneType + ", publishTime=" + publishTime + "]";
        }
    }

    @Override
    public void setResListData(InputStream inputStream) throws Exception {
        int eventType = -1;

        XmlPullParserFactory parserFactory;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, UTF8);
            eventType = xmlPullParser.getEventType();

            String nodeName = null;
            PPReviewInfo mReviewInfo = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but only the START_TAG and END_TAG branches use
                // the name.
                nodeName = xmlPullParser.getName();
             
                switch (eventType) {
                // 事件开始
                case XmlPullParser.START_TAG:
                    if (nodeName.equals("root")) {
                    } else if (nodeName.equals("total")) {
                        // nextText reads the element's text and moves to its end tag; a
                        // non-numeric value throws NumberFormatException out of this method.
                        mDataInfo.total = Integer.parseInt(xmlPullParser.nextText());
                    } else if (nodeName.equals("page")) {
                        mDataInfo.page = Integer.parseInt(xmlPullParser.nextText());
                    } else if (nodeName.equals("pagesize")) {
                        mDataInfo.pageSize = Integer.parseInt(xmlPullParser.nextText());
                    } else if (nodeName.equals("item")) {
                        // A new holder starts at each item, and the child tags below write into
                        // the latest holder.
                        mReviewInfo = new PPReviewInfo();
                    } else if (nodeName.equals("user")) {
                        mReviewInfo.userName = xmlPullParser.nextText();
                    } else if (nodeName.equals("user_image")) {
                        String iconUrl = xmlPullParser.nextText();
                        // Relative icon paths that begin with the separator plus "uploads" get a
                        // fixed host prefix; File.separator is "/" on Android.
                        if (iconUrl.startsWith(File.separator + "uploads")){
                            iconUrl = "http://mobile.appstore.example" + iconUrl;
                        }
                        mReviewInfo.userIconUrl = iconUrl;
                    } else if (nodeName.equals("msg")) {
                        mReviewInfo.reviewContent = xmlPullParser.nextText();
                    } else if (nodeName.equals("client")) {
                        mReviewInfo.phoneType = xmlPullParser.nextText();
                    } else if (nodeName.equals("time")) {
                        mReviewInfo.publishTime = xmlPullParser.nextText();
                    }
                    break;
                // 事件结束
                case XmlPullParser.END_TAG:
                    // Each closing item yields one map with five string keys; an item end with no
                    // holder adds nothing.
                    if (nodeName.equalsIgnoreCase("item")) {
                        if (mReviewInfo != null) {
                            Map<String, Object> mapItem = new HashMap<String, Object>();
                            mapItem.put("userName", mReviewInfo.userName);
                            mapItem.put("userIconUrl", mReviewInfo.userIconUrl);
                            mapItem.put("reviewContent", mReviewInfo.reviewContent);
                            mapItem.put("phoneType", mReviewInfo.phoneType);
                            mapItem.put("publishTime", mReviewInfo.publishTime);
                            mDataInfo.infoList.add(mapItem);
                        }
                    }
                    break;
                }
                // 获取下一个事件
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Exceptions are logged and rethrown, and the finally block closes the stream in every
            // case, including parse errors.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            inputStream.close();
        }
        
        // Ceiling division, so total 45 with pageSize 20 gives 3. A missing or non-positive
        // pagesize gives 1.
        if (mDataInfo.pageSize <= 0) {
            mDataInfo.page = 1;
        } else {
            mDataInfo.page = mDataInfo.total % mDataInfo.pageSize > 0 ? mDataInfo.total / mDataInfo.pageSize + 1 : mDataInfo.total / mDataInfo.pageSize;
        }
        
		// The page is last when the reply holds fewer than PAGEBASE (20) reviews or the requested
		// page equals the page count. For example, total 45, pageSize 20 and mPageNo 3 give 3 ==
		// 3. The flag is only ever set true here.
		if (mDataInfo.infoList.size() < PAGEBASE || mPageNo == mDataInfo.page) {
			setIsLast(true);
		}
    }

}
