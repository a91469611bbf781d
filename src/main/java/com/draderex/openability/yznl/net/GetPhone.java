package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

/**
 * 取本机号码的应答 (getphoneresp); status 0 且 phone 非空为取到, 否则可按 port/content 发短信取号.
 */
public class GetPhone extends Rsp {

	private int status;
	private String phone;
	private String url;
	private String port;
	private String content;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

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
