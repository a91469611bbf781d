package com.dorvonor.iss_push.util;

/**
 * Base64 编解码，flags 同 android.util.Base64（0 即 DEFAULT）
 */
public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
