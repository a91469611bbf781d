package com.dorvonor.numberportable.bean.contactbean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人编辑界面的数据。contactId 为空表示新建的联系人。del* 列表是保存时要删掉的数据行 id(delPhoneNumberList
 * 是被删电话的号码，用来删它们的默认呼叫号码)。groupMap：id 是选中的分组 id(逗号分隔)，title 是分组名称，tempId
 * 是读出时的分组 id。
 */
public class ContactBean {

	public String contactId;
	public NameBean name = new NameBean();
	public NicknameBean nickname = new NicknameBean();
	public BirthdayBean birthday = new BirthdayBean();
	public RingBean ring;
	public PhotoBean photo = new PhotoBean();
	public ArrayList<PhoneBean> phoneList = new ArrayList<PhoneBean>();
	public ArrayList<EmailBean> emailList = new ArrayList<EmailBean>();
	public ArrayList<ImBean> imList = new ArrayList<ImBean>();
	public ArrayList<PostalBean> postalList = new ArrayList<PostalBean>();
	public ArrayList<WebsiteBean> websiteList = new ArrayList<WebsiteBean>();
	public ArrayList<OrganizationBean> organizationList = new ArrayList<OrganizationBean>();
	public HashMap<String, String> groupMap = new HashMap<String, String>();

	public ArrayList<String> delPhoneList = new ArrayList<String>();
	public ArrayList<String> delPhoneNumberList = new ArrayList<String>();
	public ArrayList<String> delEmailList = new ArrayList<String>();
	public ArrayList<String> delImList = new ArrayList<String>();
	public ArrayList<String> delPostalList = new ArrayList<String>();
	public ArrayList<String> delWebsiteList = new ArrayList<String>();
	public ArrayList<String> delOrganizationList = new ArrayList<String>();
	public ArrayList<String> delGroupMembershipList = new ArrayList<String>();
	public String delBirthday;
	public String delNickname;
	/** 要移出的分组 id，逗号分隔 */
	public String delGroup;
	/** 要加入的分组 id，逗号分隔 */
	public String addGroup;

	/** 头像，photoId 为空表示还没有头像数据行 */
	public static class PhotoBean {
		public String photoId;
		public Bitmap photo;
	}

	/** 放开头像 */
	public void destroy() {
		if (photo != null && photo.photo != null && !photo.photo.isRecycled()) {
			photo.photo.recycle();
		}
		photo = null;
	}
}
