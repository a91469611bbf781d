/*
 * A serializable holder for an SMS text and a set of message ids. It starts with an empty id array
 * and empty text, unless null is passed later.
 */
package com.dorvonor.numberportable.bean;

import java.io.Serializable;

public class SingleMessageBean implements Serializable{

	private static final long serialVersionUID = -4672028699254222983L;
	
	private long[] smsIds = new long[0];
	
	private String smsContent = "";
	
	public SingleMessageBean() {
		
	}
	
	public SingleMessageBean(long[] smsId, String smsContent) {
		// The array is stored as given, not copied, so later changes the caller makes to it show
		// through getSmsIds.
		this.smsIds = smsId;
		this.smsContent = smsContent;
	}

	public long[] getSmsIds() {
		return smsIds;
	}

	public void setSmsIds(long[] smsId) {
		this.smsIds = smsId;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}
	
}
