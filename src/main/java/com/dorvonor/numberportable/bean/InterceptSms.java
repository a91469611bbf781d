package com.dorvonor.numberportable.bean;

/**
 * Record of an intercepted SMS. Fields are public and unchecked.
 */
public class InterceptSms { 
	public int _id;	//_id
	public int thread_id;	//thread_id
	public String number;	//号码
	public String body;	//短信内容
	public int type;	//type
	public long date;	//date
	public int temp_id;	//temp_id
}
