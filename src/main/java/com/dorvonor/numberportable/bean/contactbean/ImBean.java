package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的即时通讯账号。typeId 是 R.array.contact_im_type 的下标
 */
public class ImBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String typeId;
	public String type;
	public String im;
}
