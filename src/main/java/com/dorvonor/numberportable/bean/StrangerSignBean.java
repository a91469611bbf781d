package com.dorvonor.numberportable.bean;

/**
 * 陌生号码的标记（stranger_sign 表的一行）
 */
public class StrangerSignBean {
	private String number;
	private String signcontent;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSigncontent() {
		return signcontent;
	}

	public void setSigncontent(String signcontent) {
		this.signcontent = signcontent;
	}
}
