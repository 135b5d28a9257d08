/*
 * Fetches an image URL over HttpURLConnection and decodes the body into a Bitmap, closing the
 * stream and disconnecting on success and on I/O failure alike.
 */
package com.yw.store.service.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YWImageUtility {

	/** Downloads and decodes an image on the calling thread; null when that fails. */
	public static Bitmap getBitmapByUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 seconds to connect and 20 seconds between reads, in milliseconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
