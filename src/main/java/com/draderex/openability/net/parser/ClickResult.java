package com.draderex.openability.net.parser;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 点击量上报的应答 (clickuploadresp), status 0 为收下; 短信过滤的应答 (smsfilterresp) 同形, status 1 为广告短信, 0 不是.
 */
public class ClickResult extends Rsp {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
