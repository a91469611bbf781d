package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 服务器拦截的一条短信
 */
public class MsgList implements Serializable {
	public String content;
	/**
	 * 发送方号码
	 */
	public String source;
	/**
	 * 发送时间 yyyyMMddHHmmss
	 */
	public String sendtime;

	@Override
	public String toString() {
		return "MsgList [source=" + source + ", sendtime=" + sendtime + ", content=" + content + "]";
	}
}
