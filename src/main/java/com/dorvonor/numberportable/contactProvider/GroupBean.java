package com.dorvonor.numberportable.contactProvider;

import java.io.Serializable;

/**
 * 分组：id、名称、人数
 */
public class GroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String groupId;
	public String groupName;
	public String groupCount;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}
}
