package com.dorvonor.issac_globaldht_ndk.bean;

import java.io.Serializable;

/**
 * 用户的一个副号
 */
public class SubphoneList implements Serializable {
	public String subphone;

	@Override
	public String toString() {
		return "SubphoneList [subphone=" + subphone + "]";
	}
}
