/*
 * Serializable user identity record; pwd starts with a fixed default unless overwritten.
 */
package com.dorvonor.iss_push.entity;

import java.io.Serializable;

public class User implements Serializable {
	public int _id;
	public String name;
	public String pwd = "123456789";
	public String IMSI;
	public String tag; // app的标签

	public String uuid32;
}
