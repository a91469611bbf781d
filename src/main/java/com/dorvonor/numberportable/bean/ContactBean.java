package com.dorvonor.numberportable.bean;

import android.icu.text.Transliterator;

import java.text.Normalizer;

/**
 * 联系人名称的拼音，供字库里没有的字生成按键数字
 */
public class ContactBean {

	private static Transliterator hanLatin;

	/**
	 * @return 大写、不带声调的拼音，ü 写作 Ü；不是汉字的字符原样保留
	 */
	public String chinese2pinyin(String chinese) {
		if (chinese == null) {
			return "";
		}
		synchronized (ContactBean.class) {
			if (hanLatin == null) {
				hanLatin = Transliterator.getInstance("Han-Latin");
			}
		}
		String latin = Normalizer.normalize(hanLatin.transliterate(chinese), Normalizer.Form.NFD);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < latin.length(); i++) {
			char c = latin.charAt(i);
			// 去掉声调符号，只留 ü 上的两点
			if (Character.getType(c) != Character.NON_SPACING_MARK || c == '\u0308') {
				sb.append(c);
			}
		}
		return Normalizer.normalize(sb.toString(), Normalizer.Form.NFC).replace(" ", "").toUpperCase();
	}
}
