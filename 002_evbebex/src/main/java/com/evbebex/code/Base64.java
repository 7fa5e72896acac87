package com.evbebex.code;

/**
 * Base64编码
 */
public class Base64 {

	/**
	 * Base64编码
	 * @param data 待编码的数据，为null时返回null
	 * @return String
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
