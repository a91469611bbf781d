package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的邮箱。typeId 是 R.array.contact_email_type 的下标
 */
public class EmailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String typeId;
	public String type;
	public String email;
	public String idBackup;
	public String typeIdBackup;
	public String typeBackup;
	public String emailBackup;
}
