package com.dorvonor.iss_push.protocol;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 推送帧与本地存储的 DES 加解密（DES/ECB/PKCS5Padding，密钥取 key 的前 8 字节）
 */
public class DesParse {

	public static byte[] encrypt(byte[] data, byte[] key) {
		return des(Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * 解密失败（密钥不符、长度不是 8 的倍数、填充错误）时返回 null
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		return des(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] des(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
