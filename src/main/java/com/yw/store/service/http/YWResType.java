/*
 * Base type for server responses: a subclass builds the request parameters, parses the XML reply
 * into the object returned by getData, and marks the last page through the shared mIsLast flag.
 * The byte constants serve as setParam keys and as the page size.
 */
package com.yw.store.service.http;

import java.io.InputStream;
import java.util.Map;

/**
 * 响应数据的基本类，定义了必须实现的接口
 */
public abstract class YWResType {
	public final static byte PAGENO = 1; // 页码
	public final static byte PAGEBASE = 20; // 请求listsize
	public final static byte APPID = 7;
	public final static byte CATEGORY = 11;
	
	
	public final static String UTF8 = "UTF-8";
	public final static String URL_HEADER = "http://img.appstore.example";
	
	protected boolean mIsLast = false;
    protected int mPageNo = 0;
    protected int mResType = 0;
    protected int mCategoryId = 0;

    public abstract void setResListData(String strdata) throws Exception;

    // 解析传过来的xml数据
    public abstract void setResListData(InputStream inputStream) throws Exception;

    // 获取要传递给服务器的Map
    public abstract Map<String, Object> getParamsMap();

    // 获取解析的数据
    public abstract Object getData();

    public abstract void setParam(int key, int value);

    public abstract void setParam(int key, String value);
    
    public abstract void setParam(int key, double value);

    /**
     * Does nothing unless a subclass overrides it; a byte key passed with an int value resolves to
     * the int overload instead.
     */
    public void setParam(int key, byte value){};
    
    public void setIsLast(boolean isLast){
    	this.mIsLast = isLast;
    }
    
    public boolean isLast(){
    	return this.mIsLast;
    }
    
    /**
     * Prefixes URL_HEADER to any url that does not start with "http", so "/logo.png" becomes
     * URL_HEADER followed by "/logo.png".
     */
    public String getAbsoluteUrl(String url){
    	if(!url.startsWith("http")){
    		url = URL_HEADER+url;
    	}
    	return url;
    }

}
