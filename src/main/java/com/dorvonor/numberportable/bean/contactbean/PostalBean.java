package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的邮寄地址。typeId 是 R.array.contact_address_type 的下标
 */
public class PostalBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String typeId;
	public String type;
	public String street;
	public String pobox;
	public String neighborhood;
	public String city;
	public String state;
	public String zipCode;
	public String country;
}
