package com.dorvonor.numberportable.callrecord;

import java.io.Serializable;

/**
 * 一条通话记录
 */
public class DialRecordData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String callId;
	private String phoneNum;
	private String name;
	private long date;
	private long duration;
	private int type;

	public DialRecordData(String callId, String phoneNum, String name, long date, long duration, int type) {
		this.callId = callId;
		this.phoneNum = phoneNum;
		this.name = name;
		this.date = date;
		this.duration = duration;
		this.type = type;
	}

	public String getCallId() {
		return callId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getName() {
		return name;
	}

	public long getDate() {
		return date;
	}

	public long getDuration() {
		return duration;
	}

	public int getType() {
		return type;
	}
}
