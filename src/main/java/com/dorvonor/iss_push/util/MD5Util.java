package com.dorvonor.iss_push.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 字符串（UTF-8）的 MD5 摘要，16 字节，作为 DES 密钥使用
	 */
	public static byte[] getMD5(String source) {
		try {
			return MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
