package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的网址
 */
public class WebsiteBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String website;
}
