package com.draderex.openability.yznl.net;

import com.draderex.openability.net.datatype.Rsp;

import java.util.ArrayList;
import java.util.List;

/**
 * 网址白名单的应答 (whiteurlresp); 每个 url 元素调用一次 setUrl, 按出现顺序收进列表.
 */
public class WhiteUrl extends Rsp {

	private List<String> urls = new ArrayList<String>();

	public List<String> getUrls() {
		return urls;
	}

	public void setUrl(String url) {
		urls.add(url);
	}
}
