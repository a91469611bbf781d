package com.dorvonor.numberportable.util;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityContactEditor1;
import com.dorvonor.numberportable.ActivityDefaultsCallNumberSetType1;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.contactbean.PhoneBean;

import java.util.ArrayList;

/**
 * 编辑界面的电话行：类型、号码、默认呼叫号码(点击后到 ActivityDefaultsCallNumberSetType1 选，结果回到编辑界面)。
 * 删除已保存的电话时，id 记进 delPhoneList，号码记进 delPhoneNumberList。
 */
public class ContactEditorSetLinearLayoutPhoneViewUtils extends ContactEditorSetLinearLayoutViewUtils<PhoneBean> {

	/** R.array.contact_phone_type 里“网络电话”的下标 */
	private static final int NET_PHONE_INDEX = 6;

	private ArrayList<String> delPhoneNumberList;
	private String name;

	public ContactEditorSetLinearLayoutPhoneViewUtils(ActivityContactEditor1 activity, LinearLayout linearLayout,
			ArrayList<PhoneBean> phoneList, ArrayList<String> delPhoneList, ArrayList<String> delPhoneNumberList,
			String name) {
		super(activity, linearLayout, phoneList, delPhoneList);
		this.delPhoneNumberList = delPhoneNumberList;
		this.name = name;
	}

	public void addLinearLayoutViewOfPhone() {
		add(newPhone(0));
	}

	public void addLinearLayoutViewOfNetPhone() {
		add(newPhone(NET_PHONE_INDEX));
	}

	@Override
	protected PhoneBean newBean() {
		return newPhone(0);
	}

	private PhoneBean newPhone(int typeIndex) {
		PhoneBean phone = new PhoneBean();
		phone.id = "";
		phone.typeId = String.valueOf(typeIndex);
		phone.type = activity.getResources().getStringArray(R.array.contact_phone_type)[typeIndex];
		phone.number = "";
		phone.affiliationId = "";
		phone.affiliation = "";
		phone.callSimId = "";
		phone.callSimName = activity.getResources().getString(R.string.call_before_selection);
		phone.callSimNumber = "";
		phone.idBackup = phone.id;
		phone.typeIdBackup = phone.typeId;
		phone.numberBackup = phone.number;
		phone.callSimIdBackup = phone.callSimId;
		return phone;
	}

	@Override
	protected View createRow(final PhoneBean phone) {
		final View row = inflate(R.layout.item_contact_editor_phone);
		TextView type = (TextView) row.findViewById(R.id.buttonPhoneNumberType);
		type.setText(phone.type);
		bindType(type, activity.getString(R.string.phone_type),
				activity.getResources().getStringArray(R.array.contact_phone_type), new TypeChosen() {
					@Override
					public void chosen(int index, String value) {
						phone.typeId = String.valueOf(index);
						phone.type = value;
					}
				});
		bindEdit((EditText) row.findViewById(R.id.editTextPhoneNumber), phone.number, new Setter() {
			@Override
			public void set(String value) {
				phone.number = value;
			}
		});
		TextView callSim = (TextView) row.findViewById(R.id.textViewCallSim);
		callSim.setText(phone.callSimName);
		row.findViewById(R.id.linearLayoutCallSim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivityDefaultsCallNumberSetType1.class);
				intent.putExtra("number", phone.number);
				intent.putExtra("index", list.indexOf(phone));
				intent.putExtra("name", name);
				intent.putExtra("resultCode", ActivityContactEditor1.RESULT_DEFAULTSCALLNUMBERSETTYPE);
				intent.putExtra("phoneList", list);
				activity.startActivityForResult(intent, ActivityContactEditor1.RESULT_DEFAULTSCALLNUMBERSETTYPE);
			}
		});
		row.findViewById(R.id.buttonCancelPhoneNumber).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phone.id != null && phone.id.length() > 0) {
					delPhoneNumberList.add(phone.numberBackup);
				}
				remove(phone, row, phone.id);
			}
		});
		return row;
	}
}
