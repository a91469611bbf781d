package com.dorvonor.numberportable.util;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityContactEditor1;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.contactbean.PostalBean;

import java.util.ArrayList;

/**
 * 编辑界面的地址行：类型、街道、邮政信箱、城市、省份、邮编、国家
 */
public class ContactEditorSetLinearLayoutAddressViewUtils extends ContactEditorSetLinearLayoutViewUtils<PostalBean> {

	public ContactEditorSetLinearLayoutAddressViewUtils(ActivityContactEditor1 activity, LinearLayout linearLayout,
			ArrayList<PostalBean> postalList, ArrayList<String> delPostalList) {
		super(activity, linearLayout, postalList, delPostalList);
	}

	@Override
	protected PostalBean newBean() {
		PostalBean postal = new PostalBean();
		postal.id = "";
		postal.typeId = "0";
		postal.type = activity.getResources().getStringArray(R.array.contact_address_type)[0];
		return postal;
	}

	@Override
	protected View createRow(final PostalBean postal) {
		final View row = inflate(R.layout.item_contact_editor_address);
		TextView type = (TextView) row.findViewById(R.id.textViewAddressType);
		type.setText(postal.type);
		bindType(type, activity.getString(R.string.address_type),
				activity.getResources().getStringArray(R.array.contact_address_type), new TypeChosen() {
					@Override
					public void chosen(int index, String value) {
						postal.typeId = String.valueOf(index);
						postal.type = value;
					}
				});
		bindEdit((EditText) row.findViewById(R.id.editTextStreet), postal.street, new Setter() {
			@Override
			public void set(String value) {
				postal.street = value;
			}
		});
		bindEdit((EditText) row.findViewById(R.id.editTextPostOfficeBox), postal.pobox, new Setter() {
			@Override
			public void set(String value) {
				postal.pobox = value;
			}
		});
		bindEdit((EditText) row.findViewById(R.id.editTextCity), postal.city, new Setter() {
			@Override
			public void set(String value) {
				postal.city = value;
			}
		});
		bindEdit((EditText) row.findViewById(R.id.editTextProvince), postal.state, new Setter() {
			@Override
			public void set(String value) {
				postal.state = value;
			}
		});
		bindEdit((EditText) row.findViewById(R.id.editTextZipCode), postal.zipCode, new Setter() {
			@Override
			public void set(String value) {
				postal.zipCode = value;
			}
		});
		bindEdit((EditText) row.findViewById(R.id.editTextCountry), postal.country, new Setter() {
			@Override
			public void set(String value) {
				postal.country = value;
			}
		});
		row.findViewById(R.id.buttonCancelAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(postal, row, postal.id);
			}
		});
		return row;
	}
}
