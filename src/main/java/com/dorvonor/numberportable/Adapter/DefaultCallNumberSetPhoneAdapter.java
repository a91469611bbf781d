package com.dorvonor.numberportable.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityDefaultsCallNumberSet;
import com.dorvonor.numberportable.ActivityDefaultsCallNumberSetType;
import com.dorvonor.numberportable.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 默认号码设置：联系人的每个号码一行（类型、号码、默认呼出号码），点击进入选择默认呼出号码
 */
public class DefaultCallNumberSetPhoneAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> phoneList;
	private Activity activity;
	private String firstName;

	public DefaultCallNumberSetPhoneAdapter(ArrayList<HashMap<String, String>> phoneList, Activity activity,
			String firstName) {
		this.phoneList = phoneList;
		this.activity = activity;
		this.firstName = firstName;
	}

	@Override
	public int getCount() {
		return phoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_defaults_call_number_set_phone,
					parent, false);
		}
		final HashMap<String, String> map = phoneList.get(position);
		((TextView) convertView.findViewById(R.id.textViewPhoneNumberType)).setText(map.get("phoneType"));
		((TextView) convertView.findViewById(R.id.textViewPhoneNumber)).setText(map.get("number"));
		((TextView) convertView.findViewById(R.id.textViewCallSim)).setText(map.get("callSim"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivityDefaultsCallNumberSetType.class);
				intent.putExtra("number", map.get("number"));
				intent.putExtra("index", position);
				intent.putExtra("name", firstName);
				intent.putExtra("phoneList", phoneList);
				intent.putExtra("resultCode", ActivityDefaultsCallNumberSet.RESULT_DEFAULTSCALLNUMBERSETTYPE);
				activity.startActivityForResult(intent, ActivityDefaultsCallNumberSet.RESULT_DEFAULTSCALLNUMBERSETTYPE);
			}
		});
		return convertView;
	}
}
