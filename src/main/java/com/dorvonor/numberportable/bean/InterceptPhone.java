package com.dorvonor.numberportable.bean;

/**
 * Record of an intercepted call. Fields are public and unchecked.
 */
public class InterceptPhone {
	public int _id;//_id
	public String number;	//电话号码
	public int type;//电话类型
	public long date;//时间戳
	public int times;//呼叫次数
	public int call_id;//calling_id
	
}
