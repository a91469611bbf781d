package com.draderex.openability.net.datatype;

import org.apache.http.Header;

/**
 * 一次请求: 地址, 类型 (1 GET, 2 POST) 和 POST 的报文体.
 */
public class Req {

	private String url;
	private int reqType;
	private byte[] body;

	public Req(String url, int reqType, byte[] body) {
		this.url = url;
		this.reqType = reqType;
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public int getReqType() {
		return reqType;
	}

	public byte[] getBody() {
		return body;
	}

	/** 请求不带自己的头; 公共头由 HttpApi 加上. */
	public Header[] getHeaders() {
		return new Header[0];
	}
}
