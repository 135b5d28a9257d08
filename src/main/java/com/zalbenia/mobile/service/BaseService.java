package com.zalbenia.mobile.service;

import com.zalbenia.mobile.net.HttpCallResult;
import com.zalbenia.mobile.net.HttpUtility;
import com.zalbenia.mobile.net.cookie.CookieJar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends form requests over HttpURLConnection. The cookies a reply sets are kept in currentCookie
 * and sent with the later requests of the same service.
 */
public class BaseService {
	protected CookieJar currentCookie = new CookieJar();

	/**
	 * POST sends body as the form; GET appends it to the URL's query. Never throws: a failure is
	 * kept in the result's exception.
	 */
	public HttpCallResult callHttpRequestAndResponse(String url, String charset, String body,
			HttpUtility.HttpMethod method) {
		HttpCallResult hcr = new HttpCallResult();
		HttpURLConnection conn = null;
		try {
			if (method == HttpUtility.HttpMethod.GET && body != null && body.length() > 0)
				url += (url.indexOf('?') < 0 ? "?" : "&") + body;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			String cookie = currentCookie.toHeader();
			if (cookie.length() > 0)
				conn.setRequestProperty("Cookie", cookie);
			if (method == HttpUtility.HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write((body == null ? "" : body).getBytes(charset));
				out.close();
			}
			hcr.status = conn.getResponseCode();
			for (int i = 0; conn.getHeaderField(i) != null; i++) {
				if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i)))
					currentCookie.add(conn.getHeaderField(i));
			}
			InputStream in = hcr.status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					bos.write(buf, 0, n);
				in.close();
				hcr.result = new String(bos.toByteArray(), charset);
			}
		} catch (Exception e) {
			hcr.exception = e;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return hcr;
	}

	public void transformsException(HttpCallResult hcr) throws Exception {
		if (hcr.exception != null)
			throw hcr.exception;
		if (hcr.status < 200 || hcr.status >= 300)
			throw new Exception("HTTP " + hcr.status);
	}
}
