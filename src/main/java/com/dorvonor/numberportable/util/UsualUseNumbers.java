package com.dorvonor.numberportable.util;

import com.dorvonor.numberportable.contactProvider.ContactBean;

/**
 * 姓名转拨号盘拼音串，与联系人缓存（num_pinyin、pinyin_header 两列）的写法一致
 */
public class UsualUseNumbers {

	/**
	 * @return {全拼, 首字母}
	 */
	public static String[] chinese2pinyin(String name) {
		ContactBean bean = new ContactBean();
		bean.chinese2pinyin(name == null ? "" : name);
		return new String[] { bean.numPinyin, bean.numPinyinHeader };
	}
}
