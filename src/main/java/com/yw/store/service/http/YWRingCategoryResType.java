/*
 * Parses an XML list of categories into YWCategoryData, packing every two consecutive item
 * elements into one row map whose keys carry a 0 or 1 suffix for the item's position. Request
 * parameters are not used: getParamsMap returns null and each setParam does nothing. After
 * parsing, it computes the page count and sets the last-page flag from the row count, mPageNo, and
 * whether a row was left half full.
 */
package com.yw.store.service.http;

import android.text.TextUtils;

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

public class YWRingCategoryResType extends YWResType {
    private YWCategoryData mDataInfo = null;
    /**
     * Row threshold for the last-page test; four rows hold up to eight items.
     */
    private int RC_PAGEBASE = 4;

    public YWRingCategoryResType() {
        mDataInfo = new YWCategoryData();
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
	
	
	@Override
	public void setResListData(InputStream inputStream) throws Exception {
		int eventType = -1;
        // 每两个item合并为一行
        int count = 0;
        XmlPullParserFactory parserFactory;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            xmlPullParser.setInput(inputStream, UTF8);
            eventType = xmlPullParser.getEventType();

            String nodeName = null;
            Map<String, Object> mapItem = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = xmlPullParser.getName();
             
                switch (eventType) {
                // 事件开始
                case XmlPullParser.START_TAG:
                    if (nodeName.equals("root")) {
                    } else if (nodeName.equals("total")) {
                        mDataInfo.total = Integer.parseInt(xmlPullParser.nextText());
                    } else if (nodeName.equals("page")) {
                        mDataInfo.page = Integer.parseInt(xmlPullParser.nextText());
                    } else if (nodeName.equals("pagesize")) {
                        mDataInfo.pageSize = Integer.parseInt(xmlPullParser.nextText());
                    } else if (nodeName.equals("item") && count==0 ) {
                    	mapItem = new HashMap<String, Object>();
                    } else if(nodeName.equals("id")){
                    	mapItem.put("id"+count, xmlPullParser.nextText());
                    }else if(nodeName.equals("typeid")){
                    	mapItem.put("typeid"+count, xmlPullParser.nextText());
                    }else if(nodeName.equals("download_num")){
                    	String str = xmlPullParser.nextText();
                    	if(TextUtils.isEmpty(str)){
                    		// An empty download count is stored as Integer 0 and any other value
                    		// as Long, so readers of download_num must handle both number types.
                    		mapItem.put("download_num"+count, 0);
                    	}else{
                    		mapItem.put("download_num"+count, Long.parseLong(str));
                    	}
                    } else if(nodeName.equals("name")){
                    	mapItem.put("name"+count,  xmlPullParser.nextText());
                    	// Each name also stores a constant count of 1000 under the same suffix.
                    	mapItem.put("count"+count,  1000);
                    }else if(nodeName.equals("title")){
                    	mapItem.put("title"+count, xmlPullParser.nextText());
                    }else if(nodeName.equals("subname")){
                    	mapItem.put("subname"+count, xmlPullParser.nextText());
                    }else if(nodeName.equals("logo")){
                    	// Relative logo paths get URL_HEADER through getAbsoluteUrl, and the value
                    	// is stored under appIUrl plus the suffix.
                    	String logo = getAbsoluteUrl(xmlPullParser.nextText());
                    	mapItem.put("appIUrl"+count, logo);
                    }
                    break;
                // 事件结束
                case XmlPullParser.END_TAG:
                    if (nodeName.equalsIgnoreCase("item") && mapItem!=null) {
                    	// Closing an item advances the position, and the second close stores the
                    	// row and resets it to 0. For example, five items give rows {0,1}, {0,1}
                    	// and a pending {0}.
                    	count++;
                    	if(2==count){
                    		mDataInfo.infoList.add(mapItem);
                    		count = 0;
                    	}
                    } else if(nodeName.equalsIgnoreCase("root") && count>0){
                    	mDataInfo.infoList.add(mapItem);
                    }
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
        
        int size = mDataInfo.infoList.size();
        
        if(mDataInfo.pageSize <=0){
        	mDataInfo.page = 1;
        }else{
        	mDataInfo.page = mDataInfo.total % mDataInfo.pageSize > 0 ? mDataInfo.total / mDataInfo.pageSize + 1 : mDataInfo.total / mDataInfo.pageSize;
        }
        
	
		
		// The page is last when fewer than four rows arrived, the requested page equals the page
		// count, or an odd item was left over. For example, 7 items give 4 rows with count still 1
		// after the root's end, so the flag is set.
		if (mDataInfo.infoList.size() < RC_PAGEBASE || mPageNo == mDataInfo.page || count !=0) {
			setIsLast(true);
		}
	}

	/**
	 * Result holder; infoList holds row maps, not one map per item.
	 */
	public class YWCategoryData{
		public int total;
		public int page;
		public int pageSize;
		public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>(); 
		@Override
		public String toString() {
			return "YWCategoryData [total=" + total + ", page=" + page
					+ ", pageSize=" + pageSize + ", infoList=" + infoList + "]";
		}
	}
}
