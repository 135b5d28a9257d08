/*
 * Parses the XML detail of one app into a YWDetailDataInfo that getData exposes. The whole
 * response is first read into a string and passed through StringUtils.cancelDetailsHtmlTagFromXML
 * before the pull parser sees it. Each known tag then sets one field, and the gallery text is
 * reduced to a newline-separated list of screenshot addresses. At the root end tag the screenshot
 * list and a bundle id derived from the download address are stored, and the response is always
 * marked last.
 */
package com.yw.store.service.http;

import com.yw.store.service.http.runnable.YWDetailDataInfo;
import com.yw.store.utils.IOStreamUtils;
import com.yw.store.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class YWDetailResType extends YWResType {
	private YWDetailDataInfo mDataInfo = null;
	public YWDetailResType() {
		mDataInfo = new YWDetailDataInfo();
	}
	@Override
	public Object getData() {
		return mDataInfo;
	}
	@Override
	public void setParam(int type, int value) {
		
	}
	@Override
	public void setParam(int type, String value) {
		
	}
	@Override
	public void setParam(int type, double value) {
		
	}
	/**
	 * Detail requests send no query parameters, and every setParam overload ignores its input.
	 */
	@Override
	public Map<String, Object> getParamsMap() {
		return null;
	}

	@Override
	public void setResListData(String resStr) throws Exception {
		ByteArrayInputStream inputstream = new ByteArrayInputStream(
				resStr.getBytes());
		setResListData(inputstream);
	}

	@Override
	public void setResListData(InputStream inputStream) throws Exception {
		// The caller's stream is read fully and closed first, because tag stripping needs the
		// whole text; the variable then points at the cleaned copy, which the finally closes.
		String tmpXmlStr = IOStreamUtils.inputStream2String(inputStream);
		inputStream.close();
		String xmlStr= StringUtils.cancelDetailsHtmlTagFromXML(tmpXmlStr);
		inputStream= new ByteArrayInputStream(xmlStr.getBytes());
		// Built while reading gallery but stored only at the root end tag.
		String screenShotUrls = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (tagName.equals("root")) {

					} else if (tagName.equals("id")) {
						mDataInfo.appId = Integer.parseInt(parser
								.nextText());
					} else if (tagName.equals("title")) {
						mDataInfo.appName = parser.nextText();
					} else if (tagName.equals("logo")) {
						// The logo is stored through the inherited getAbsoluteUrl rather than as
						// read.
						mDataInfo.appIconUrl = getAbsoluteUrl(parser.nextText());
					} else if (tagName.equals("version")) {
						mDataInfo.appVersion = parser.nextText();
					} else if (tagName.equals("download_num")) {
						mDataInfo.appDownloadCount = parser.nextText();
					} else if (tagName.equals("download_src")) {
						mDataInfo.appDUrl = parser.nextText();
					} else if (tagName.equals("pubdate")) {
						mDataInfo.appUpdateTime = parser.nextText();
					} else if (tagName.equals("type")) {
						mDataInfo.appCategoryName = parser.nextText();
					} else if (tagName.equals("os")) {
						mDataInfo.appVerDescription = parser.nextText();
					} else if (tagName.equals("size")) {
						mDataInfo.appSize = parser.nextText();
					} else if (tagName.equals("accredit")) {
						mDataInfo.appMoney = parser.nextText();
					} else if (tagName.equals("author")) {
						mDataInfo.appSeller = parser.nextText();
					} else if (tagName.equals("desc")) {
						mDataInfo.appDescription = parser.nextText();
					}  else if(tagName.equals("gallery")) {
						String srcStr = parser.nextText();
						// The prefix depends on whether the gallery text contains http anywhere:
						// with it only ! is written, without it the longer prefix ending in ! is.
						if(srcStr.indexOf("http")!=-1){
							screenShotUrls = "!";
						}
						else{
							screenShotUrls = "http://img.appstore.example!";
						}
						int index1 = 0;
						int index2 = 0;
						String tmpStr = srcStr;
						// Each pass cuts the text just past the next src= and takes everything up
						// to the following space, adding it plus a newline. For "src=/a.jpg
						// src=/b.jpg " the list gains "/a.jpg\n/b.jpg\n". A src= with no space
						// after it ends the loop and its value is dropped.
						while( index1 != -1 && index2!=-1 && (index1 = srcStr.indexOf("src=")) != -1){
							srcStr = srcStr.substring(index1+4);
							index1 = 0;
							if(index1 != -1)
								index2 = srcStr.indexOf(" " ,index1);
							if(index1 != -1 && index2 != -1){
								tmpStr = srcStr.substring(index1, index2);
								screenShotUrls += tmpStr +"\n";
								index1 = index2;
							}
						}
					}					
					break;
				case XmlPullParser.END_TAG:
					// Combined at the root's close, after download_src has been read, because the
					// bundle id comes from appDUrl via IOStreamUtils.parsePackname.
					if (tagName.equalsIgnoreCase("root")
							&& (mDataInfo != null)) {
						mDataInfo.appScreenShotUrl = screenShotUrls;
						mDataInfo.appBundleId = IOStreamUtils.parsePackname(mDataInfo.appDUrl);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}finally{
			inputStream.close();
		}
		setIsLast(true);
	}
}
