package com.zalbenia.mobile.net.cookie;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cookies one HttpService was given, by name, each kept as its raw Set-Cookie text
 * ("userid=42; path=/"). A later cookie of the same name replaces the earlier one.
 */
public class CookieJar {
	private final Map<String, String> mCookies = new LinkedHashMap<String, String>();

	public synchronized void add(String setCookie) {
		int eq = setCookie.indexOf('=');
		if (eq > 0)
			mCookies.put(setCookie.substring(0, eq).trim(), setCookie);
	}

	/**
	 * The Cookie request header: "name=value; name2=value2", or "" when empty.
	 */
	public synchronized String toHeader() {
		StringBuilder sb = new StringBuilder();
		for (String raw : mCookies.values()) {
			int end = raw.indexOf(';');
			if (sb.length() > 0)
				sb.append("; ");
			sb.append((end < 0 ? raw : raw.substring(0, end)).trim());
		}
		return sb.toString();
	}

	public synchronized ArrayList<String> getCookies() {
		return new ArrayList<String>(mCookies.values());
	}
}
