package com.dorvonor.numberportable.callrecord;

/**
 * 拨号盘输入与联系人姓名拼音（首字母、全拼）的T9匹配
 */
public class MatchUtilBetter2 {

	private static final String KEYS = "22233344455566677778889999";

	/**
	 * 未匹配返回只有一个元素的数组；匹配返回 {姓名, 匹配类型("2"全匹配/"1"部分匹配), 匹配字段("0"首字母/"1"全拼), 匹配字符数, 起始位置}，
	 * 同时把匹配数和起始位置记到 contact 上
	 */
	public static String[] isMatch(String key, ContactSmart contact) {
		contact.setFullMatch(0);
		contact.setMatchNumber(0);
		contact.setMatchIndex(0);
		if (key == null || key.length() == 0) {
			return new String[] { "0" };
		}
		String[] fields = { toT9(contact.getShoupin()), toT9(contact.getQuanpin()) };
		for (int f = 0; f < fields.length; f++) {
			if (key.equals(fields[f])) {
				contact.setMatchNumber(key.length());
				return new String[] { contact.getName(), "2", String.valueOf(f), String.valueOf(key.length()), "0" };
			}
		}
		for (int f = 0; f < fields.length; f++) {
			int index = fields[f].indexOf(key);
			if (index != -1) {
				contact.setMatchNumber(key.length());
				contact.setMatchIndex(index);
				return new String[] { contact.getName(), "1", String.valueOf(f), String.valueOf(key.length()),
						String.valueOf(index) };
			}
		}
		return new String[] { "0" };
	}

	/** 字母转成拨号盘数字，数字保留，其他字符去掉 */
	static String toT9(String pinyin) {
		StringBuilder sb = new StringBuilder();
		if (pinyin == null) {
			return "";
		}
		for (char c : pinyin.toLowerCase().toCharArray()) {
			if (c >= 'a' && c <= 'z') {
				sb.append(KEYS.charAt(c - 'a'));
			} else if (c == '\u00fc') {
				sb.append('8');
			} else if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
