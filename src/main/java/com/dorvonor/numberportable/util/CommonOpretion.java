package com.dorvonor.numberportable.util;

/**
 * 服务器返回码的公共判断。
 * checkKey：返回码是否为服务器的系统类错误（9 开头的四位码），这类错误直接把服务器给出的提示
 * 显示给用户；9003/9004（授权码失效）不算，调用方会重新获取授权码。
 */
public class CommonOpretion {

	private static CommonOpretion instance;

	private CommonOpretion() {
	}

	public static synchronized CommonOpretion getInstance() {
		if (instance == null) {
			instance = new CommonOpretion();
		}
		return instance;
	}

	public boolean checkKey(String id) {
		if (id == null || !id.matches("9\\d{3}")) {
			return false;
		}
		return !"9003".equals(id) && !"9004".equals(id);
	}
}
