package com.draderex.openability.net.http;

import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.net.exception.BaseException;
import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.net.parser.Parser;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;

public interface HttpApi {

	Rsp doHttpRequest(HttpRequestBase httpRequest, Parser<?> parser)
			throws ParserException, BaseException, IOException;
}
