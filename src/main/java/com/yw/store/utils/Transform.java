/*
 * Converts hex text to bytes and back, two digits per byte; output digits are lowercase.
 */
package com.yw.store.utils;

public class Transform {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** null or "" gives null. */
	public static byte[] hexStr2Bytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}
		// An odd length drops the last digit; a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** null gives "". */
	public static String byteToHexStr(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift drops the sign bits, so byte -1 gives "ff".
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
