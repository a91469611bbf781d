package com.dorvonor.numberportable.database;

/**
 * 号码分组表（haoxie）的一行：联系人号码与它默认使用的主/副号
 */
public class FuHaoBean {

	private String contactId;
	private String photoId;
	private String contactName;
	private String contactNumber;
	/** 0 为主号，1-3 为副号 */
	private String callingId;
	private String fuHaoName;
	private String fuHaoNumber;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getCallingId() {
		return callingId;
	}

	public void setCallingId(String callingId) {
		this.callingId = callingId;
	}

	public String getFuHaoName() {
		return fuHaoName;
	}

	public void setFuHaoName(String fuHaoName) {
		this.fuHaoName = fuHaoName;
	}

	public String getFuHaoNumber() {
		return fuHaoNumber;
	}

	public void setFuHaoNumber(String fuHaoNumber) {
		this.fuHaoNumber = fuHaoNumber;
	}
}
