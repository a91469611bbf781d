/*
 * Holds a draft message body, empty by default, and a time value; neither changes after
 * construction.
 */
package com.dorvonor.numberportable.bean;

public class Draft {

	private String body = ""; // 消息内容
	private long time; // 时间
	public Draft(){
		
	}
	public Draft(String body, long time) {
		super();
		this.body = body;
		this.time = time;
	}

	public String getBody() {
		return body;
	}

	public long getTime() {
		return time;
	}

}
