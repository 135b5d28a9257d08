/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 hex characters.
 */
package com.zalbenia.mobile.utilss;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String getMD5String(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		// Each byte is masked to 0..255 and printed as two digits, so -1 becomes "ff".
		for (byte b : d)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
