package com.draderex.openability.net.parser;

import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.net.exception.ParserException;

import org.apache.http.HttpResponse;

public interface Parser<T extends Rsp> {

	T parse(HttpResponse httpResponse) throws ParserException;
}
