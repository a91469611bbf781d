package com.dorvonor.numberportable.contactProvider;

/**
 * 判断搜索内容的种类：汉字、符号、拼音字母、数字
 */
public class QueryContact {

	/** 含有汉字 */
	public static boolean containCn(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '\u4e00' && c <= '\u9fa5') {
				return true;
			}
		}
		return false;
	}

	/** 含有既非字母也非数字、非汉字的符号 */
	public static boolean isContainFu(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isLetterOrDigit(c)) {
				return true;
			}
		}
		return false;
	}

	/** 全是拼音字母 */
	public static boolean isPinYin(String str) {
		return str.length() > 0 && str.matches("[a-zA-Z]+");
	}

	/** 全是数字 */
	public static boolean isNumeric(String str) {
		return str.length() > 0 && str.matches("[0-9]+");
	}
}
