package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的单位和职务。typeId 是 R.array.organizationTypes 的下标
 */
public class OrganizationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String typeId;
	public String type;
	public String company;
	public String title;
	public String idBackup;
	public String typeIdBackup;
	public String typeBackup;
	public String companyBackup;
	public String titleBackup;
}
