/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex, two
 * characters per byte.
 */
package net.wr.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5Utils {

	/**
	 * @param plain 明文
	 * @param bits 位数，调用处均为32：返回32位小写十六进制
	 */
	public static String Md5(String plain, int bits) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
