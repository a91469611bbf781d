package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 短信取号端口的应答 (smsportresp): 把 content 发到 port.
 */
public class SmsPort extends Rsp {

	private String port;
	private String content;

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
