package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的生日，格式 年-月-日
 */
public class BirthdayBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String typeId;
	public String birthday;
}
