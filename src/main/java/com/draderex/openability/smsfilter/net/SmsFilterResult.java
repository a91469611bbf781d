package com.draderex.openability.smsfilter.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 短信过滤的应答 (smsfilterresp), status 1 为广告短信, 0 不是.
 */
public class SmsFilterResult extends Rsp {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
