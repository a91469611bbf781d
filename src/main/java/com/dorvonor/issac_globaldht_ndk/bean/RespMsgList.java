package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询拦截短信返回信息
 */
public class RespMsgList implements Serializable {
	public RespResult result;
	public ArrayList<MsgList> msgList = new ArrayList<MsgList>(0);

	@Override
	public String toString() {
		return "RespMsgList [result=" + result + ", msgList=" + msgList + "]";
	}
}
