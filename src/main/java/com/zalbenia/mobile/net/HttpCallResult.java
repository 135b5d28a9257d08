package com.zalbenia.mobile.net;

/**
 * The outcome of one call: the HTTP status and body, or the exception that stopped it.
 */
public class HttpCallResult {
	public int status;
	public String result;
	public Exception exception;
}
