package com.dorvonor.numberportable.contactProvider;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 汉字的(多音字的全部)拼音，小写、不带声调。查过的字缓存起来，一批联系人处理完后用 releaseMap 释放。
 */
public class Hanzi2Duoyin {

	private static final HashMap<Character, String[]> map = new HashMap<Character, String[]>();
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 字的各个读音，不是汉字时为 null */
	public static synchronized String[] getDuoyin(char c) {
		if (map.containsKey(c)) {
			return map.get(c);
		}
		String[] readings = null;
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (all != null && all.length > 0) {
				List<String> distinct = new ArrayList<String>();
				for (String s : all) {
					if (!distinct.contains(s)) {
						distinct.add(s);
					}
				}
				readings = distinct.toArray(new String[distinct.size()]);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		map.put(c, readings);
		return readings;
	}

	public static synchronized void releaseMap() {
		map.clear();
	}
}
