package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 旧版的新建/编辑联系人入口，转到联系人编辑页 ActivityContactEditor1。
 * 附加数据："contactid"（编辑时）、"groupname"、"phonenumber"、"mailurl"。
 */
public class ActivityContact extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent from = getIntent();
		Intent it = new Intent(this, ActivityContactEditor1.class);
		String contactId = from.getStringExtra("contactid");
		if (contactId != null && contactId.length() > 0) {
			it.putExtra("contactId", Long.parseLong(contactId));
		}
		String groupName = from.getStringExtra("groupname");
		if (groupName != null && !groupName.equals("main")) {
			it.putExtra("groupName", groupName);
		}
		it.putExtra("phonenumber", from.getStringExtra("phonenumber"));
		it.putExtra("email", from.getStringExtra("mailurl"));
		startActivity(it);
		finish();
	}
}
