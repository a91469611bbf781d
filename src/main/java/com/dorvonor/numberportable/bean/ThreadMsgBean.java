/*
 * Describes a message thread by its id, an array of address-to-name strings, a contact id and a
 * group flag; threadId and contactId default to -1 and the array to two null slots. equals and
 * hashCode use all four fields and compare the array by content, so beans holding different array
 * objects with equal elements match. It is Serializable with a fixed serialVersionUID, which lets
 * SmsInfo carry it through a Parcel.
 */
package com.dorvonor.numberportable.bean;

import java.io.Serializable;
import java.util.Arrays;

public class ThreadMsgBean implements Serializable, Cloneable {
	private static final long serialVersionUID = 8203555484358373982L;
	private int threadId = -1;
	private String[] addressToNameArray = new String[2];
	private int contactId = -1;
	private boolean isGroup;

	/**
	 * @return the isGroup
	 */
	public boolean isGroup() {
		return isGroup;
	}

	/**
	 * @param isGroup
	 *            the isGroup to set
	 */
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public ThreadMsgBean() {
	}

	public ThreadMsgBean(int threadId, String[] addressToNameArray,
			int contactId, boolean isGroup) {
		super();
		this.threadId = threadId;
		// Stores the caller's array itself, not a copy, as setAddressToNameArray and the getter
		// also share it; later edits to that array change equals and hashCode results.
		this.addressToNameArray = addressToNameArray;
		this.contactId = contactId;
		this.isGroup = isGroup;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String[] getAddressToNameArray() {
		return addressToNameArray;
	}

	public void setAddressToNameArray(String[] addressToNameArray) {
		this.addressToNameArray = addressToNameArray;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	@Override
	public String toString() {
		return "ThreadMsgBean [threadId=" + threadId
				+ ", addressToNameArray="
				+ Arrays.toString(addressToNameArray)
				+ ", contactId=" + contactId + ", isGroup=" + isGroup + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ Arrays.hashCode(addressToNameArray);
		result = prime * result + contactId;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (isGroup ? 1231 : 1237);
		result = prime * result + threadId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ThreadMsgBean other = (ThreadMsgBean) obj;
		if (!Arrays.equals(addressToNameArray,
				other.addressToNameArray))
			return false;
		if (contactId != other.contactId)
			return false;
		if (isGroup != other.isGroup)
			return false;
		if (threadId != other.threadId)
			return false;
		return true;
	}

}
