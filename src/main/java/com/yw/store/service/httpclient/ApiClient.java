/*
 * Static helpers that open a connection with shared timeouts and the stored cookie, send a GET or
 * a POST body, and return the response stream once the status is 2xx. The String variants read
 * that stream to text and close it. The cookie is static state shared by the process, so setCookie
 * affects every later request from any thread.
 */
package com.yw.store.service.httpclient;

import com.yw.store.YWApplication;
import com.yw.store.utils.IOStreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Store requests over HttpURLConnection. The sign-in cookie goes out in the Cookie header; an I/O
 * failure or a status other than 2xx throws. The last argument of the posts is not used.
 */
public class ApiClient {
	private static final String UTF8 = "UTF-8";
	/**
	 * Used for both connecting and reading, in milliseconds.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Empty means no Cookie header is sent.
	 */
	private static String sCookie = "";

	public static void setCookie(YWApplication app, String cookie) {
		sCookie = cookie == null ? "" : cookie;
	}

	public static String http_getString(YWApplication app, String url) throws Exception {
		// readString closes the stream even when reading fails.
		return readString(http_getStream(app, url));
	}

	public static InputStream http_getStream(YWApplication app, String url) throws Exception {
		// The caller gets the open response stream and must close it.
		return response(open(url));
	}

	public static String _postString(YWApplication app, String url, Map<String, Object> params,
			Map<String, File> files, boolean flag) throws Exception {
		return readString(_postStream(app, url, params, files, flag));
	}

	/**
	 * A form body, or multipart when files is not null (even if empty). Null values go as "".
	 */
	public static InputStream _postStream(YWApplication app, String url, Map<String, Object> params,
			Map<String, File> files, boolean flag) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		OutputStream out;
		if (files == null) {
			// Pairs are joined with '&' and each side is percent-encoded as UTF-8; for example {a:
			// "x y"} gives a=x+y.
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), UTF8)).append('=')
							.append(URLEncoder.encode(value(e.getValue()), UTF8));
				}
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			out = conn.getOutputStream();
			out.write(sb.toString().getBytes(UTF8));
		} else {
			// The boundary comes from the clock. Fields are written as parts first, then each file
			// streamed in 8KB chunks, and a final --boundary-- line closes the body.
			String boundary = "----YWStore" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					// Field values go out as raw UTF-8 text, not percent-encoded.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + value(e.getValue()) + "\r\n").getBytes(UTF8));
				}
			}
			byte[] buf = new byte[8192];
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
				InputStream in = new FileInputStream(e.getValue());
				try {
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(UTF8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
		}
		// The body is closed before the response code is read, which completes the request.
		out.close();
		return response(conn);
	}

	private static String value(Object v) {
		return v == null ? "" : String.valueOf(v);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (sCookie.length() > 0)
			conn.setRequestProperty("Cookie", sCookie);
		return conn;
	}

	private static InputStream response(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// A non-2xx status disconnects and throws, so callers get a stream only for a successful
		// response.
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code + ": " + conn.getURL());
		}
		return conn.getInputStream();
	}

	private static String readString(InputStream is) throws IOException {
		try {
			return IOStreamUtils.inputStream2String(is);
		} finally {
			is.close();
		}
	}
}
