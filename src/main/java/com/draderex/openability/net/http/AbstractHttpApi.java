package com.draderex.openability.net.http;

import com.draderex.openability.log.Logger;
import com.draderex.openability.net.exception.BaseException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class AbstractHttpApi implements HttpApi {

	private static final int TIMEOUT = 30 * 1000;

	protected final HttpClient mHttpClient;

	public AbstractHttpApi(HttpClient httpClient) {
		mHttpClient = httpClient;
	}

	/**
	 * 新建客户端; proxy 为 null 时直连.
	 */
	public static HttpClient createHttpClient(HttpHost proxy) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		if (proxy != null) {
			ConnRouteParams.setDefaultProxy(params, proxy);
		}
		return new DefaultHttpClient(params);
	}

	/**
	 * 发出请求; HTTP 状态不是 200 时丢弃应答体并抛出 BaseException.
	 */
	protected HttpResponse executeHttpRequest(HttpRequestBase httpRequest)
			throws BaseException, IOException {
		Logger.d(httpRequest.getMethod() + " " + httpRequest.getURI());
		HttpResponse response = mHttpClient.execute(httpRequest);
		int code = response.getStatusLine().getStatusCode();
		if (code != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new BaseException("HTTP " + code);
		}
		return response;
	}
}
