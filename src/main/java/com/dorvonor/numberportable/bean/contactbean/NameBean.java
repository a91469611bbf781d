package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的姓名
 */
public class NameBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String firstName;
	public String lastName;
}
