/*
 * One framed message: a command code, a length header and the raw body bytes.
 */
package com.dorvonor.iss_push.entity;

public class Protocol {
	public int length; // 4字节
	public int command; // 4字节
	public byte[] byte_content; // 消息统一采用UTF-8

}
