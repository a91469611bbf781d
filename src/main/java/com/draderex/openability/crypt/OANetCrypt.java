package com.draderex.openability.crypt;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;

/**
 * 能力平台报文编码: 请求体用 Cipher.ENCRYPT_MODE 编码, 应答体用 Cipher.DECRYPT_MODE 解码.
 * 两端共用的编码是 Base64 (NO_WRAP); 解不开的应答抛出 IllegalArgumentException, 由解析器按出错处理.
 */
public class OANetCrypt {

	public static byte[] crypt(byte[] data, int mode, Context context) {
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.encode(data, Base64.NO_WRAP);
		}
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
