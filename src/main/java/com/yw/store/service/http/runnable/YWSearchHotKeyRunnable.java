/*
 * Loads the hot-search keyword list. It posts the key, reads the whole response stream into a
 * string, takes status, desc and the XML data field from the JSON, then turns each XML item into a
 * map added to mInfo.dataList and posts the info with its tag. parseXML walks the XML with a pull
 * parser, and parseParams derives appId and keyCategoryId from each item's link. A stream or read
 * failure posts what 5 with the info; unreadable JSON posts what 65 with the raw text.
 */
package com.yw.store.service.http.runnable;

import android.os.Handler;
import android.text.TextUtils;

import com.yw.store.YWApplication;
import com.yw.store.bean.YWViewInfo;
import com.yw.store.service.httpclient.ApiClient;
import com.yw.store.utils.IOStreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取搜索热词，返回的 data 字段为 XML：
 * &lt;root&gt;&lt;item&gt;&lt;title/&gt;&lt;image/&gt;&lt;link/&gt;&lt;link_type/&gt;&lt;/item&gt;&lt;/root&gt;
 */
public class YWSearchHotKeyRunnable extends YWRunnable {

	private static final String GET_URL = "http://api.appstore.example/"
			+ "?m=appSearch&action=keywordList";
	private YWViewInfo mInfo;
	private Handler mHandler = null;

	public YWSearchHotKeyRunnable(YWViewInfo info, Handler handler) {
		super();
		this.mHandler = handler;
		this.mInfo = info;
	}
	
	
	@Override
	public void run() {

		String xmlStr = "";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("key", mInfo.key);
		InputStream reader = null;
		try {
			reader = ApiClient._postStream(YWApplication.APPLICATION,
					GET_URL,   params,null, false);
		} catch (Exception e1) {
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}
		
		String xmlFileStr = "";
		try {
			xmlFileStr = IOStreamUtils.inputStream2String(reader);
		} catch (IOException e1) {
			sendInfoMsg(mHandler, mInfo, 5);
			return;
		}finally{
			if(reader != null){
    			try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}  
    		}
		}

		int status = 0;
		String desc = "";
		JSONObject jobj;
		try {
			jobj = new JSONObject(xmlFileStr);
			status = jobj.getInt("status");
			desc = jobj.getString("desc");
			mInfo.status = status;
			mInfo.desc = desc;
			xmlStr = jobj.getString("data");
		} catch (JSONException e) {
			sendInfoMsg(mHandler, xmlFileStr, 65);
			return;
		}
		
		// The old entries are cleared only after the JSON parses, so a failed request leaves the
		// previous list in place.
		mInfo.dataList.clear();
		
		//开始解析返回的xml数据
		List<Map<String,Object>> list = parseXML(xmlStr);
		if(list == null || list.size() < 1){
			sendInfoMsg(mHandler, xmlFileStr, 65);
		}
		for(Map<String,Object> map:list){
			mInfo.dataList.add(map);
		}
		sendInfoMsg(mHandler, mInfo, mInfo.tag);
		return;
	}
	
	
	/**
	 * On a parse or read error it returns the items collected so far, which may be none.
	 */
	private List<Map<String,Object>> parseXML(String xmlStr){
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

		PPHotKeyInfo adInfo;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader( xmlStr ));
			// One PPHotKeyInfo is reused for every item, so its fields carry over until
			// overwritten; each map copies their current values.
			adInfo = new PPHotKeyInfo();
		
			while ( parser.getEventType() != XmlPullParser.END_DOCUMENT ) {
				if ( parser.getEventType() == XmlPullParser.START_TAG ) {
					String tag = parser.getName();
					if(tag.equals("item")){

					}else if(tag.equals("title")){
						adInfo.keyTitle = parser.nextText();
					}else if(tag.equals("image")){
						// Image paths in the XML are relative, so the host is prefixed.
						String imageUrl = "http://api.appstore.example"+parser.nextText();
						adInfo.keyImageUrl = imageUrl;
					}else if(tag.equals("link")){
						String linkUrl = parser.nextText();
						adInfo.keyLinkUrl = linkUrl;
					}else if(tag.equals("link_type")){
						// link_type closes an item and its map is built here, so an item's title,
						// image and link must appear before its link_type.
						adInfo.keyType = parser.nextText();
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("title", adInfo.keyTitle);
						map.put("keyType", adInfo.keyType);
						map.put("keyImageUrl", adInfo.keyImageUrl);
						map.put("keyLinkUrl", adInfo.keyLinkUrl);
						parseParams(adInfo.keyType, adInfo.keyLinkUrl, map);
						list.add(map);
					}
				}
				// Advances one event; nextText has already moved to the matching end tag, so
				// parsing continues after it.
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
	/**
	 * Splits the link on the path separator. When type is "1", the last segment up to its first
	 * dot gives appId; otherwise appId is empty. The segment before it becomes keyCategoryId. For
	 * example, a/softgame/239651.html with type "1" gives appId 239651 and keyCategoryId softgame.
	 */
	private void parseParams(String type,String url,Map<String,Object> map){
		if(TextUtils.isEmpty(url)){
			return;
		}
		//定位到最后一个File.separator的位置
		int index = url.lastIndexOf(File.separator) ;
		if(index == -1){
			return;
		}
		//类似于239651
		String endStr = url.substring(index+1);
		String appId = "";
		if(type.equals("1")){
				//eg:239651.html
				int temp =  endStr.indexOf(".");
				appId = endStr.substring(0,temp);
		}
		map.put("appId", appId);
		
		
		// Drops the last segment so the next lookup finds the one before it.
		url = url.substring(0,index);
		if(TextUtils.isEmpty(url)){
			return;
		}
		index = url.lastIndexOf(File.separator);
		if(index == -1){
			return;
		}
		//类似于softgame,softapp
		String adCategoryId = url.substring(index+1);
		map.put("keyCategoryId", adCategoryId);
		
	}
	
	
	
	/**
	 * Scratch holder for the fields of the item currently being parsed.
	 */
	public class PPHotKeyInfo{
		public String keyImageUrl;
		public String keyTitle;
		public String keyLinkUrl;
		public String keyType;
		
		public String appId;
		
		public String appCategoryId;
	}

}
