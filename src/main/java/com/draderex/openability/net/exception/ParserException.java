package com.draderex.openability.net.exception;

/**
 * 应答解析失败.
 */
public class ParserException extends BaseException {

	public ParserException(String message) {
		super(message);
	}
}
