package com.draderex.openability.net.exception;

/**
 * 请求失败, 例如服务器应答的 HTTP 状态不是 200.
 */
public class BaseException extends Exception {

	public BaseException(String message) {
		super(message);
	}
}
