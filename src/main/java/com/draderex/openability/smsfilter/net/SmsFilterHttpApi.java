/*
 * Sends one Req over HTTP and hands the reply to the caller's Parser, building a new HTTP client
 * for every call. reqRsp first asks NomalUtil for the network type, and a type of 0 skips the
 * request. A type of 21 to 24 also picks a proxy host, which goes into the client. The request's
 * own headers are set before the shared public headers are added. Instance returns a new object on
 * each call, and the Context is its only state.
 */
package com.draderex.openability.smsfilter.net;

import android.content.Context;
import android.util.Base64;

import com.draderex.openability.net.datatype.Req;
import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.net.exception.BaseException;
import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.net.http.AbstractHttpApi;
import com.draderex.openability.net.http.BaseHttpApi;
import com.draderex.openability.net.http.HttpApi;
import com.draderex.openability.net.parser.Parser;
import com.draderex.openability.net.util.HttpUtil;
import com.draderex.openability.util.NomalUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;

public class SmsFilterHttpApi {
	
	private Context mContext;

	/**
	 * No shared instance is kept, so each call builds a separate object around the given Context.
	 */
	public static SmsFilterHttpApi Instance(Context context){
		return new SmsFilterHttpApi(context);
	}

	private SmsFilterHttpApi(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns null when the network type is 0, when the URL is null, or when the request type is
	 * neither 1 nor 2. Otherwise it returns whatever doHttpRequest yields, and parser and network
	 * exceptions pass straight to the caller.
	 */
	public Rsp reqRsp(Req req, Parser<?> parser)
			throws ParserException, BaseException, IOException {
		Rsp rsp = null;
		int type = NomalUtil.getNetType(mContext);
		if (type != 0) {
			if (req.getUrl() != null) {
				HttpRequestBase httpRequest = null;
				// request type 1 is GET, 2 is POST
				if (req.getReqType() == 1) {
					httpRequest = HttpUtil.createHttpGet(req.getUrl());
				} else if (req.getReqType() == 2) {
					httpRequest = HttpUtil.createHttpPost(req.getUrl(),
							req.getBody());
				} else {
					return rsp;
				}
				// setHeaders replaces every header already on the request, so the public headers
				// must be added after this line or they would be lost.
				httpRequest.setHeaders(req.getHeaders());
				HttpUtil.addHeaders(httpRequest, pubHeaders());
				HttpHost proxy = getProxyHttpHost(type);
				// A new client is made per request with the proxy for this network type, or with
				// null when the type has no proxy.
				HttpApi mHttpApi = new BaseHttpApi(AbstractHttpApi.createHttpClient(proxy));
				rsp = mHttpApi.doHttpRequest(httpRequest, parser);
			}
		}
		return rsp;
	}

	private List<Header> pubHeaders() {
		List<Header> headers = new LinkedList<Header>();
		headers.add(new BasicHeader("Content-type",
				"text/html;charset=UTF-8"));
		String ret = "YZNL;DHT;"; 
		// The fixed string is Base64-encoded with NO_WRAP so that no line break ends up inside the
		// header value.
		headers.add(new BasicHeader("KFNL-Plug", Base64.encodeToString(ret.getBytes(), Base64.NO_WRAP)));
		return headers;
	}
	
	/**
	 * Types 21, 22 and 23 read the host from the property openability.proxy.wap, and type 24 reads
	 * it from openability.proxy.ctwap. The built-in default is used when the property is unset,
	 * and the port is always 80. Any other type returns null.
	 */
	private HttpHost getProxyHttpHost(int type){
	    HttpHost proxy = null;
		switch (type) {
		case 21:
			proxy = new HttpHost(System.getProperty("openability.proxy.wap", "10.0.0.172"), 80, "http");
			break;
		case 22:
			proxy = new HttpHost(System.getProperty("openability.proxy.wap", "10.0.0.172"), 80, "http");
			break;
		case 23:
			proxy = new HttpHost(System.getProperty("openability.proxy.wap", "10.0.0.172"), 80, "http");
			break;
		case 24:
			proxy = new HttpHost(System.getProperty("openability.proxy.ctwap", "10.0.0.200"), 80, "http");
			break;
		default:
			proxy = null;
			break;
		}
		return proxy;
	}
	
}
