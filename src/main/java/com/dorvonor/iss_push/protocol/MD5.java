package com.dorvonor.iss_push.protocol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件内容的 MD5，32 位小写十六进制
 */
public class MD5 {

	public static String encrypt(byte[] data) {
		StringBuffer sb = new StringBuffer();
		if (data == null) {
			return sb.toString();
		}
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
