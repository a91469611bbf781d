package com.dorvonor.numberportable.util;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityContactEditor1;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.contactbean.ImBean;

import java.util.ArrayList;

/**
 * 编辑界面的即时通讯行：类型(QQ、MSN……)、账号
 */
public class ContactEditorSetLinearLayoutImViewUtils extends ContactEditorSetLinearLayoutViewUtils<ImBean> {

	public ContactEditorSetLinearLayoutImViewUtils(ActivityContactEditor1 activity, LinearLayout linearLayout,
			ArrayList<ImBean> imList, ArrayList<String> delImList) {
		super(activity, linearLayout, imList, delImList);
	}

	@Override
	protected ImBean newBean() {
		ImBean im = new ImBean();
		im.id = "";
		im.typeId = "0";
		im.type = activity.getResources().getStringArray(R.array.contact_im_type)[0];
		im.im = "";
		return im;
	}

	@Override
	protected View createRow(final ImBean im) {
		final View row = inflate(R.layout.item_contact_editor_im);
		TextView type = (TextView) row.findViewById(R.id.textViewImType);
		type.setText(im.type);
		bindType(type, activity.getString(R.string.im_type),
				activity.getResources().getStringArray(R.array.contact_im_type), new TypeChosen() {
					@Override
					public void chosen(int index, String value) {
						im.typeId = String.valueOf(index);
						im.type = value;
					}
				});
		bindEdit((EditText) row.findViewById(R.id.editTextIm), im.im, new Setter() {
			@Override
			public void set(String value) {
				im.im = value;
			}
		});
		row.findViewById(R.id.buttonCancelIm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(im, row, im.id);
			}
		});
		return row;
	}
}
