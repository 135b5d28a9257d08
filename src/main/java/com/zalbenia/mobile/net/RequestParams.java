/*
 * Collects request parameters by key and renders them as UTF-8 form-encoded text, keeping the
 * order in which keys were first put.
 */
package com.zalbenia.mobile.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Putting a key again replaces its value but keeps its first position in the output.
		mParams.put(key, value);
	}

	/**
	 * The form-encoded "k=v&k2=v2" text, in the order the values were put.
	 */
	public String toSimpleString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			// A null value encodes as empty, so key a with a null value gives "a=".
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
