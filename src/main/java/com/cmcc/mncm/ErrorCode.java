package com.cmcc.mncm;

/**
 * 伴侣客户端（WSCP）返回的错误码及其提示
 */
public class ErrorCode {

	/** 登录需要短信验证 */
	public static final int NEED_SMS_CODE = -30;
	/** 网络或服务器连接失败 */
	public static final int CONNECT_FAILED = -100000;
	/** 服务器处理失败 */
	public static final int SERVER_FAILED = -100200;
	/** 短信验证失败 */
	public static final int SMS_CODE_FAILED = -100210;

	public static String getErrorString(int code) {
		switch (code) {
		case NEED_SMS_CODE:
			return "需要短信验证";
		case CONNECT_FAILED:
			return "连接服务器失败，请检查网络后重试";
		case SERVER_FAILED:
			return "服务器繁忙，请稍后再试";
		case SMS_CODE_FAILED:
			return "短信验证码校验失败";
		default:
			return "未知错误(" + code + ")";
		}
	}
}
