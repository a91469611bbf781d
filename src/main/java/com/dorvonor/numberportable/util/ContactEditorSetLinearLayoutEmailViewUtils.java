package com.dorvonor.numberportable.util;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityContactEditor1;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.contactbean.EmailBean;

import java.util.ArrayList;

/**
 * 编辑界面的邮箱行：类型、地址
 */
public class ContactEditorSetLinearLayoutEmailViewUtils extends ContactEditorSetLinearLayoutViewUtils<EmailBean> {

	public ContactEditorSetLinearLayoutEmailViewUtils(ActivityContactEditor1 activity, LinearLayout linearLayout,
			ArrayList<EmailBean> emailList, ArrayList<String> delEmailList) {
		super(activity, linearLayout, emailList, delEmailList);
	}

	@Override
	protected EmailBean newBean() {
		EmailBean email = new EmailBean();
		email.id = "";
		email.typeId = "0";
		email.type = activity.getResources().getStringArray(R.array.contact_email_type)[0];
		email.email = "";
		return email;
	}

	@Override
	protected View createRow(final EmailBean email) {
		final View row = inflate(R.layout.item_contact_editor_email);
		TextView type = (TextView) row.findViewById(R.id.buttonEmailType);
		type.setText(email.type);
		bindType(type, activity.getString(R.string.email_type),
				activity.getResources().getStringArray(R.array.contact_email_type), new TypeChosen() {
					@Override
					public void chosen(int index, String value) {
						email.typeId = String.valueOf(index);
						email.type = value;
					}
				});
		bindEdit((EditText) row.findViewById(R.id.editTextEmail), email.email, new Setter() {
			@Override
			public void set(String value) {
				email.email = value;
			}
		});
		row.findViewById(R.id.buttonCancelEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(email, row, email.id);
			}
		});
		return row;
	}
}
