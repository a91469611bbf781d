/*
 * Pairs a thread row id with that thread's number string.
 */
package com.dorvonor.numberportable.bean;

public class SmsThreadInfo {
	public int _id;	//_id
	public String thread_number;	//号码
}
