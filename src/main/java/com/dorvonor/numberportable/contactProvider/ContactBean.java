package com.dorvonor.numberportable.contactProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人缓存里的一行：联系人、号码及姓名的拼音。
 * pingyin 是姓名的各种读法(多音字)，用逗号分开，每种读法里一个字一个音节、用空格分开，如 "zeng guo,ceng guo"；
 * sbSimple 是第一种读法的首字母；numPinyin、numPinyinHeader 是第一种读法及其首字母在拨号键盘上的数字。
 */
public class ContactBean {

	/** 多音字组合出的读法最多保留这么多种 */
	private static final int MAX_READINGS = 4;
	private static final String T9 = "22233344455566677778889999";

	public String contactId;
	public String name;
	public String number;
	public int photoId;
	public String pingyin;
	public String spy;
	public StringBuffer sbSimple = new StringBuffer();
	public String numPinyin;
	public String numPinyinHeader;

	/** 姓名转拼音(见类说明)，同时填 sbSimple、numPinyin、numPinyinHeader；姓名里没有可读的字时返回 "" */
	public String chinese2pinyin(String name) {
		sbSimple = new StringBuffer();
		if (name == null) {
			return null;
		}
		List<StringBuilder> readings = new ArrayList<StringBuilder>();
		readings.add(new StringBuilder());
		StringBuilder word = new StringBuilder();
		for (char c : (name + " ").toCharArray()) {
			String[] duoyin = Hanzi2Duoyin.getDuoyin(c);
			if (Character.isLetterOrDigit(c) && duoyin == null) {
				word.append(Character.toLowerCase(c));
				continue;
			}
			if (word.length() > 0) {
				readings = append(readings, new String[] { word.toString() });
				word.setLength(0);
			}
			if (duoyin != null && duoyin.length > 0) {
				readings = append(readings, duoyin);
			}
		}
		StringBuilder all = new StringBuilder();
		for (StringBuilder r : readings) {
			if (all.length() > 0) {
				all.append(",");
			}
			all.append(r);
		}
		String first = readings.get(0).toString();
		StringBuilder num = new StringBuilder();
		StringBuilder numHeader = new StringBuilder();
		for (String syllable : first.split(" ")) {
			if (syllable.length() == 0) {
				continue;
			}
			sbSimple.append(syllable.charAt(0));
			numHeader.append(toT9(syllable.charAt(0)));
			for (char c : syllable.toCharArray()) {
				num.append(toT9(c));
			}
		}
		numPinyin = num.toString();
		numPinyinHeader = numHeader.toString();
		return all.toString();
	}

	private static List<StringBuilder> append(List<StringBuilder> readings, String[] syllables) {
		List<StringBuilder> result = new ArrayList<StringBuilder>();
		for (String s : syllables) {
			for (StringBuilder r : readings) {
				if (result.size() >= MAX_READINGS) {
					break;
				}
				StringBuilder b = new StringBuilder(r);
				if (b.length() > 0) {
					b.append(' ');
				}
				result.add(b.append(s));
			}
		}
		return result;
	}

	private static char toT9(char c) {
		return c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c;
	}
}
