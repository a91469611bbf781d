/*
 * Sends a request described by Req and hands the response to a supplied Parser. reqRsp checks the
 * network type, builds a GET or POST, and attaches the request's headers and then two common ones.
 * It picks a proxy for the network type and runs the request through a newly created BaseHttpApi.
 * When there is no network, no URL or an unknown request type, it returns null without sending
 * anything.
 */
package com.draderex.openability.yznl.net;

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

public class YZNLHttpApi {

    private Context mContext;

    /**
     * Each call builds a new instance, so instances share no state.
     */
    public static YZNLHttpApi Instance(Context context) {
        return new YZNLHttpApi(context);
    }

    private YZNLHttpApi(Context context) {
        mContext = context;
    }

    public Rsp reqRsp(Req req, Parser<?> parser) throws ParserException, BaseException, IOException {
        Rsp lRsp = null;
        int netType = NomalUtil.getNetType(mContext);
        // A network type of 0 is taken as no connection, and the method returns null without
        // building a request.
        if (netType != 0 && req.getUrl() != null) {
            HttpRequestBase httprequestbase = null;
            // request type 1 is GET, 2 is POST
            if (req.getReqType() == 1) {
                httprequestbase = HttpUtil.createHttpGet(req.getUrl());
            } else if (req.getReqType() == 2) {
                httprequestbase = HttpUtil.createHttpPost(req.getUrl(), req.getBody());
            } else {
                // Unknown request types return null before any headers or client are created.
                return lRsp;
            }
            // setHeaders replaces whatever headers the request already has with the Req's own. The
            // common headers are added afterwards, so they come on top.
            httprequestbase.setHeaders(req.getHeaders());
            HttpUtil.addHeaders(httprequestbase, pubHeaders());
            HttpHost proxy = getProxyHttpHost(netType);
            // A new client is created for every call, carrying the proxy chosen for this network
            // type, or none.
            HttpApi mHttpApi = new BaseHttpApi(AbstractHttpApi.createHttpClient(proxy));
            lRsp = mHttpApi.doHttpRequest(httprequestbase, parser);
        }
        return lRsp;

    }

    private List<Header> pubHeaders() {
        List<Header> headers = new LinkedList<Header>();
        headers.add(new BasicHeader("Content-type", "text/html;charset=UTF-8"));
        String tt = "YZNL;DHT;";
        // The header value is the Base64 text of a fixed string. NO_WRAP keeps a line break out of
        // the value.
        headers.add(new BasicHeader("KFNL-Plug", Base64.encodeToString(tt.getBytes(), Base64.NO_WRAP)));
        return headers;
    }

    // WAP gateway proxy for the given network type, or null for a direct connection
    private HttpHost getProxyHttpHost(int type) {
        HttpHost proxy = null;
        // Types 21, 22 and 23 share the openability.proxy.wap property and its default host, while
        // 24 reads openability.proxy.ctwap. All of them use port 80.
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
        }
        return proxy;


    }

}
