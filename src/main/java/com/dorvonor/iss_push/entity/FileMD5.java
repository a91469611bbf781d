/*
 * Row holder linking a 32-character MD5 string to the full path of a stored file.
 */
package com.dorvonor.iss_push.entity;

public class FileMD5 {
	public int _id;
	public String md5_32;
	public String fileAllPath;
}
