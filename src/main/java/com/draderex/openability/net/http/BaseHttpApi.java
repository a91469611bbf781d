package com.draderex.openability.net.http;

import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.net.exception.BaseException;
import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.net.parser.Parser;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public class BaseHttpApi extends AbstractHttpApi {

	public BaseHttpApi(HttpClient httpClient) {
		super(httpClient);
	}

	/**
	 * 发出请求并把应答交给解析器; 解析器出错时返回 null. 客户端只用这一次, 用完即关.
	 */
	@Override
	public Rsp doHttpRequest(HttpRequestBase httpRequest, Parser<?> parser)
			throws ParserException, BaseException, IOException {
		try {
			return parser.parse(executeHttpRequest(httpRequest));
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
	}
}
