package com.draderex.openability.net.datatype;

import org.apache.http.Header;

/**
 * 一次请求: 地址, 类型 (1 GET, 2 POST), POST 的报文体和请求自带的头.
 */
public class Req {

	private String url;
	private int reqType;
	private byte[] body;
	private Header[] headers = new Header[0];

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

	public Header[] getHeaders() {
		return headers;
	}
}
