package com.dorvonor.numberportable.util;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvonor.numberportable.ActivityContactEditor1;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.contactbean.WebsiteBean;

import java.util.ArrayList;

/**
 * 编辑界面的网址行
 */
public class ContactEditorSetLinearLayoutWebsiteViewUtils extends ContactEditorSetLinearLayoutViewUtils<WebsiteBean> {

	public ContactEditorSetLinearLayoutWebsiteViewUtils(ActivityContactEditor1 activity, LinearLayout linearLayout,
			ArrayList<WebsiteBean> websiteList, ArrayList<String> delWebsiteList) {
		super(activity, linearLayout, websiteList, delWebsiteList);
	}

	@Override
	protected WebsiteBean newBean() {
		WebsiteBean website = new WebsiteBean();
		website.id = "";
		website.website = "";
		return website;
	}

	@Override
	protected View createRow(final WebsiteBean website) {
		final View row = inflate(R.layout.item_contact_editor_website);
		bindEdit((EditText) row.findViewById(R.id.editTextWebsite), website.website, new Setter() {
			@Override
			public void set(String value) {
				website.website = value;
			}
		});
		row.findViewById(R.id.buttonCancelWebsite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(website, row, website.id);
			}
		});
		return row;
	}
}
