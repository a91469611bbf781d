package com.dorvonor.numberportable.bean.contactbean;

import java.io.Serializable;

/**
 * 联系人的昵称
 */
public class NicknameBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String nickname;
}
