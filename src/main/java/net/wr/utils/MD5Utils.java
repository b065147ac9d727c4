package net.wr.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5Utils {

	/**
	 * @param plain 明文
	 * @param bits 32返回32位小写十六进制，16返回其中间16位
	 */
	public static String Md5(String plain, int bits) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			String md5 = sb.toString();
			return bits == 16 ? md5.substring(8, 24) : md5;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
