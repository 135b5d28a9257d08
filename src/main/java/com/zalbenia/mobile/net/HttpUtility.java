/*
 * Declares the two request methods, GET and POST, that callers choose between.
 */
package com.zalbenia.mobile.net;

public class HttpUtility {

	public enum HttpMethod {
		GET, POST
	}
}
