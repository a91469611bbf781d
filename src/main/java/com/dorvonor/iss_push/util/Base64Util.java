/*
 * Converts strings to and from encrypted Base64 text using ConstantUtil.KEY. Encoding takes the
 * UTF-8 bytes, runs DesParse.encrypt, then Base64-encodes the result. Decoding reverses those
 * steps and reads the bytes back as UTF-8. Null or empty input returns an empty string, and so
 * does an encoding exception, since it is only printed.
 */
package com.dorvonor.iss_push.util;

import com.dorvonor.iss_push.protocol.DesParse;

import java.io.UnsupportedEncodingException;

public class Base64Util {
	
	/**
	 * 加密
	 */
	public static String Base64EncodeToString(String source) {
		String Base64String = "";
		if(null != source && !"".equals(source)) {
			try {
				byte[] encodeDes = DesParse.encrypt(source.getBytes("UTF-8"), ConstantUtil.KEY);
				Base64String = new String(Base64.encodeToString(encodeDes, 0));
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return Base64String;
	}
	
	/**
	 * 解密
	 */
	public static String Base64DecodeToString(String source) {
		String Base64String = "";
		if(null != source && !"".equals(source)) {
			try {
				byte[] decodeDes = Base64.decode(source, 0);
				decodeDes = DesParse.decrypt(decodeDes, ConstantUtil.KEY);
				Base64String = new String(decodeDes, "UTF-8");
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return Base64String;
	}
}
