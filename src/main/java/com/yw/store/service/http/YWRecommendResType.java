/*
 * Parses a paged recommendation XML response into a YWApkDataInfo: total, page and pagesize fill
 * the header fields, and each item's child elements fill a PPApkInfo that is copied into a map and
 * appended to infoList when the item closes. Tag names are matched ignoring case. Parser and I/O
 * errors are printed and swallowed, so whatever was read before the error still goes through the
 * page calculation. That calculation replaces page with the total page count, and the result is
 * flagged as last when the list is short or mPageNo reaches that count.
 */
package com.yw.store.service.http;

import android.util.Log;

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

public class YWRecommendResType extends YWResType {
  
  /**
   * One instance per object; repeated parses keep appending to its infoList.
   */
  private YWApkDataInfo mDataInfo = null;

  /**
   * id, rtype and ltype are never set by the parser.
   */
  public class YWApkDataInfo {
    public short id;
    public char rtype;
    public char ltype;
    public int total;
    public int pageSize;
    public int page;
    public List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
  }

  /**
   * Staging object for a single item between its start and end tags.
   */
  public class PPApkInfo {
    public int appId;
    public int appType;
    public String appName;
    public String appIconUrl;
    public String appVersion;
    public String appsoftsize;
    public String appDownLoadCount;
    public String appDownloadUrl;
    public String apppubdate;
    public String appBundleId;
    public String appImageUrl;
  }


  public YWRecommendResType() {
    mDataInfo = new YWApkDataInfo();
  }

  

  @Override
  public void setResListData(String resInfo) throws Exception {
    ByteArrayInputStream inputstream = new ByteArrayInputStream(resInfo.getBytes());
    setResListData(inputstream);
  }

  @Override
  public void setResListData(InputStream inputstream) throws Exception {
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser xmlpullparser = factory.newPullParser();
      PPApkInfo tempInfo = null;
      xmlpullparser.setInput(inputstream, "UTF-8");
      for (int eventType = xmlpullparser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlpullparser
          .next()) {
        String tag = xmlpullparser.getName();
        switch (eventType) {
          case XmlPullParser.START_TAG:
            if (tag.equalsIgnoreCase("root")) {
              // DO nothing
            } else if (tag.equalsIgnoreCase("total")) {
              mDataInfo.total = Integer.parseInt(xmlpullparser.nextText());
             
            } else if (tag.equalsIgnoreCase("page")) {
              mDataInfo.page = Integer.parseInt(xmlpullparser.nextText());
            } else if (tag.equalsIgnoreCase("pagesize")) {
              mDataInfo.pageSize = Integer.parseInt(xmlpullparser.nextText());
            } else if (tag.equalsIgnoreCase("item")) {
              // A child element such as id arriving before any item would hit a null tempInfo.
              tempInfo = new PPApkInfo();
            } else if (tag.equalsIgnoreCase("id")) {
              // A non-numeric id or typeid throws NumberFormatException, which is not caught here
              // and leaves the method after the stream is closed.
              tempInfo.appId = Integer.parseInt(xmlpullparser.nextText());
            } else if (tag.equalsIgnoreCase("typeid")) {
              tempInfo.appType = Integer.parseInt(xmlpullparser.nextText());
            } else if (tag.equalsIgnoreCase("title")) {
              tempInfo.appName = xmlpullparser.nextText();
            } else if (tag.equalsIgnoreCase("logo")) {
              // 加上前缀，成为软件图片的绝对地址
              String s = "http://mobileimg.example";
              // The logo text is appended to a fixed host prefix rather than passed through
              // getAbsoluteUrl.
              tempInfo.appIconUrl = s + xmlpullparser.nextText();
            } else if (tag.equalsIgnoreCase("version")) {
              tempInfo.appVersion = xmlpullparser.nextText();
            } else if (tag.equalsIgnoreCase("softsize")) {
              tempInfo.appsoftsize = xmlpullparser.nextText();
            } else if (tag.equalsIgnoreCase("download_num")) {
              tempInfo.appDownLoadCount = xmlpullparser.nextText();
            } else if (tag.equalsIgnoreCase("download_src")) {
              tempInfo.appDownloadUrl = xmlpullparser.nextText();
            } else if (tag.equalsIgnoreCase("pubdate")) {
              tempInfo.apppubdate = xmlpullparser.nextText();
              // The bundle id comes from the download URL, so download_src must appear before
              // pubdate in each item.
              tempInfo.appBundleId = IOStreamUtils.parsePackname(tempInfo.appDownloadUrl);
            } else if (tag.equalsIgnoreCase("app_images")) {
              // 分割字符串app_images，取第一个图片路径
              String s = xmlpullparser.nextText();
              Log.i("RecommendRes", s);
              // Only the first path is kept, from the first "/" up to the next space or the end;
              // "/a/1.jpg /a/2.jpg" gives "/a/1.jpg", and text with no "/" leaves appImageUrl
              // null.
              int start = s.indexOf("/");
              if (start >= 0) {
                int end = s.indexOf(" ", start);
                if (end < 0) {
                  end = s.length();
                }
                String t = s.substring(start, end);
                tempInfo.appImageUrl = getAbsoluteUrl(t);
              }
            
              
            }
            break;
          case XmlPullParser.END_TAG:
            if (tag.equalsIgnoreCase("item") && tempInfo != null) {
              Map<String, Object> appMap = new HashMap<String, Object>();
              // appId is stored as a String, while apptypeid keeps the Integer and appCategoryId
              // repeats the same value as a String.
              appMap.put("appId", tempInfo.appId + "");
              appMap.put("apptypeid", tempInfo.appType);
              appMap.put("apptitle", tempInfo.appName);
              appMap.put("applogo", tempInfo.appIconUrl);
              appMap.put("appVersion", tempInfo.appVersion);
              appMap.put("appsoftsize", tempInfo.appsoftsize);
              appMap.put("download_num", tempInfo.appDownLoadCount);
              appMap.put("download_src", tempInfo.appDownloadUrl);
              appMap.put("pubdate", tempInfo.apppubdate);
              appMap.put("app_images", tempInfo.appImageUrl);
              appMap.put("appCategoryId", tempInfo.appType+"");
              mDataInfo.infoList.add(appMap);
            }
            break;
          case XmlPullParser.TEXT:
            break;

          default:
            break;
        }
      }
    } catch (XmlPullParserException e) {
      // Parse errors are not rethrown, so a truncated response still yields the items read so far.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
    	inputstream.close();
    }
    // A missing or zero pagesize gives one page, which also avoids dividing by zero.
    if (mDataInfo.pageSize <= 0) {
      mDataInfo.page = 1;
    } else {
      // Rounds up: total 45 with pageSize 20 leaves remainder 5, so page = 2 + 1 = 3; total 40
      // gives exactly 2.
      mDataInfo.page =
          mDataInfo.total % mDataInfo.pageSize > 0 ? mDataInfo.total / mDataInfo.pageSize + 1
              : mDataInfo.total / mDataInfo.pageSize;
    }
    // Fewer than 20 collected items, or the inherited mPageNo equal to the page count, marks this
    // as the last page; the size counts every item appended across all parses.
    if (mDataInfo.infoList.size() < 20 || mPageNo == mDataInfo.page) {
      setIsLast(true);
    }
  }

  @Override
  public Object getData() {
    return mDataInfo;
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
  public Map<String, Object> getParamsMap() {
    return null;
  }
}
