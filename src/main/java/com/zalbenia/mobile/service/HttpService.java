/*
 * Builds form-encoded request strings and sends them through the inherited
 * callHttpRequestAndResponse with a UTF-8 charset. Each request method then hands the
 * HttpCallResult to transformsException before returning its result text. login and register post
 * a user name and password. test posts the password as its MD5 string. httpPost and httpGet send
 * RequestParams flattened by toSimpleString. getCookie exposes the currentCookie field kept by
 * BaseService.
 */
package com.zalbenia.mobile.service;

import com.zalbenia.mobile.model.EncryptType;
import com.zalbenia.mobile.net.HttpCallResult;
import com.zalbenia.mobile.net.HttpUtility;
import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.net.cookie.CookieJar;
import com.zalbenia.mobile.utilss.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpService extends BaseService {

	public String login(String userName, String password, EncryptType passwordEncryptType) throws Exception {
		String url = "http://member.portal.example/?m=appUser&action=login";
		// Each value is URL-encoded separately, so "a b&c" is sent as "a+b%26c" and cannot break
		// the "&" separators.
		String params = "uname=" + formValue(userName) + "&pwd=" + formValue(password);
		HttpCallResult hcr = this.callHttpRequestAndResponse(url, "utf8", params, HttpUtility.HttpMethod.POST);
		this.transformsException(hcr);
		return hcr.result;
	}
	

	public String test(String userName, String password, EncryptType passwordEncryptType) throws Exception {
		String url = "http://api.3g.youku.com/openapi-wireless/user/login";
		// The password is hashed with MD5 first, and the hash string is then URL-encoded like the
		// other values.
		String params = "pid=YOUR_PID&guid=YOUR_GUID&ver=1.4.2&network=WIFI&uname="+formValue(userName)+"&pwd="+formValue(MD5.getMD5String(password));
		HttpCallResult hcr = this.callHttpRequestAndResponse(url, "utf8", params, HttpUtility.HttpMethod.POST);
		this.transformsException(hcr);
		return hcr.result;
	}
	
	public CookieJar getCookie(){
		return this.currentCookie;
	}

	public String register(String userName, String password, EncryptType passwordEncryptType) throws Exception {
		String url = "http://member.portal.example/?m=appUser&action=register";
		String params = "uname=" + formValue(userName) + "&pwd=" + formValue(password);
		System.out.println("register:uname="+userName);
		HttpCallResult hcr = this.callHttpRequestAndResponse(url, "utf8", params, HttpUtility.HttpMethod.POST);
		this.transformsException(hcr);
		return hcr.result;
	}

	/**
	 * String.valueOf turns a null argument into the text "null", which is then encoded and sent as
	 * that literal.
	 */
	private static String formValue(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	public String httpPost(String url, RequestParams params) throws Exception {
		// toSimpleString supplies the parameter string; GET and POST pass it to
		// callHttpRequestAndResponse in the same way, and only the method enum differs.
		String p = params.toSimpleString();
		System.out.println("httpPost params:"+p);
		HttpCallResult hcr = this.callHttpRequestAndResponse(url, "utf8", p, HttpUtility.HttpMethod.POST);
		this.transformsException(hcr);
		return hcr.result;
	}

	public String httpGet(String url, RequestParams params) throws Exception {
		String p = params.toSimpleString();
		System.out.println("httpGet params:"+p);
		HttpCallResult hcr = this.callHttpRequestAndResponse(url, "utf8", p, HttpUtility.HttpMethod.GET);
		this.transformsException(hcr);
		return hcr.result;
	}

}
