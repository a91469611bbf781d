/*
 * Declares two native methods returning strings, which a loaded native library must implement.
 */
package com.dorvonor.iss_push.util;

public class DecodeSO {
	
	/**
	 * 获取秘钥
	 */
	public native String getKey();
	
	public native String getUrl();

}
