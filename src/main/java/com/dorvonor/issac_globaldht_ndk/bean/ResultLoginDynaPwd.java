package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 只返回反馈码的接口的应答：{"result":{"id":..,"msg":..}}
 */
public class ResultLoginDynaPwd implements Serializable {
	public RespResult result;
}
