package com.evbebex.util;

/**
 * 编码工具类
 */
public class EncodeUtils {

	/**
	 * Base64解码
	 * @param input Base64编码的字符串
	 * @return byte[]
	 */
	public static byte[] decodeBase64Bytes(String input) {
		return java.util.Base64.getMimeDecoder().decode(input);
	}
}
