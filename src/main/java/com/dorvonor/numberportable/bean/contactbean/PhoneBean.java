package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的一个电话。typeId 是 R.array.contact_phone_type 的下标；callSim* 是该号码的默认呼叫号码(主副号)，
 * *Backup 是读出时的值，保存时用来判断是否修改过。
 */
public class PhoneBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String typeId;
	public String type;
	public String number;
	public String affiliationId;
	public String affiliation;
	public String callSimId;
	public String callSimName;
	public String callSimNumber;

	public String idBackup;
	public String typeIdBackup;
	public String numberBackup;
	public String callSimIdBackup;
}
