package com.dorvonor.numberportable.callrecord;

import java.io.Serializable;

/**
 * 拨号盘搜索的一条候选：联系人或通话记录中的号码，带拼音数字串和匹配结果
 */
public class ContactSmart implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contactId;
	private String name;
	private String number;
	private String orginNumber;
	/** 全拼（拨号盘数字或字母） */
	private String quanpin;
	/** 首字母（拨号盘数字或字母） */
	private String shoupin;
	private int priority;

	/** 2 全匹配，1 部分匹配，0 未匹配 */
	private int fullMatch;
	/** 匹配到的字符数 */
	private Integer matchNumber = 0;
	/** 匹配起始位置 */
	private Integer matchIndex = 0;

	public ContactSmart(String contactId, String name, String number, String orginNumber, String quanpin,
			String shoupin, int priority) {
		this.contactId = contactId;
		this.name = name;
		this.number = number;
		this.orginNumber = orginNumber;
		this.quanpin = quanpin;
		this.shoupin = shoupin;
		this.priority = priority;
	}

	public String getContactId() {
		return contactId;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getOrginNumber() {
		return orginNumber;
	}

	public String getQuanpin() {
		return quanpin;
	}

	public String getShoupin() {
		return shoupin;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getFullMatch() {
		return fullMatch;
	}

	public void setFullMatch(int fullMatch) {
		this.fullMatch = fullMatch;
	}

	public int getMatchNumber() {
		return matchNumber;
	}

	public void setMatchNumber(Integer matchNumber) {
		this.matchNumber = matchNumber;
	}

	public int getMatchIndex() {
		return matchIndex;
	}

	public void setMatchIndex(Integer matchIndex) {
		this.matchIndex = matchIndex;
	}

	@Override
	public String toString() {
		return name + "(" + number + ")";
	}
}
