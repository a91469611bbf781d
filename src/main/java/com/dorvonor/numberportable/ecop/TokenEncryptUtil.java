package com.dorvonor.numberportable.ecop;

import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ECOP 请求的校验串。每次请求取一个随机数字串 rnd：
 * <ul>
 * <li>token 字段：主号用 DES（密钥为 rnd 重复到 8 字节，ECB/PKCS5）加密后的十六进制串，
 * 再把 rnd 的各位依次插到 pos 给出的位置；</li>
 * <li>magic 头：MD5(主号 + rnd) 的十六进制串，同样把 rnd 的各位插到 pos 给出的位置。</li>
 * </ul>
 * 网关从两处取回 rnd，解出主号并核对 magic。
 */
public class TokenEncryptUtil {

	private static final Random RANDOM = new Random();

	/** length 位随机数字 */
	public static String generateNumberString(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}

	public static String getHeaderToken(String master, String rnd, int[] pos) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest((master + rnd).getBytes("UTF-8"));
		return insert(hex(md5), rnd, pos);
	}

	public static String getDESToken(String master, String rnd, int[] pos) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(rnd), "DES"));
		return insert(hex(cipher.doFinal(master.getBytes("UTF-8"))), rnd, pos);
	}

	/** rnd 重复到 8 字节 */
	static byte[] desKey(String rnd) throws Exception {
		StringBuilder key = new StringBuilder();
		while (key.length() < 8) {
			key.append(rnd);
		}
		return key.substring(0, 8).getBytes("UTF-8");
	}

	/** 把 rnd 的第 i 位插到结果串的 pos[i] 处（pos 升序） */
	private static String insert(String s, String rnd, int[] pos) {
		StringBuilder sb = new StringBuilder(s);
		for (int i = 0; i < pos.length && i < rnd.length(); i++) {
			sb.insert(Math.min(pos[i], sb.length()), rnd.charAt(i));
		}
		return sb.toString();
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
