/*
 * Serializable record of a number with its row id and an int type flag marking black or white
 * list.
 */
package com.dorvonor.numberportable.bean;

import java.io.Serializable;

public class NumberListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int _id;	//id
	public String number;	//号码
	public int type;	//黑白名单的标记
}
