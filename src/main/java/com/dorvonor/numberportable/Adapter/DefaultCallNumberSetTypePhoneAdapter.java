package com.dorvonor.numberportable.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择默认呼出号码：每行一个可选号码（callSim 名称、callSimNumber 号码），check 为 "true" 的一行选中
 */
public class DefaultCallNumberSetTypePhoneAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> callSimList;
	private Activity activity;

	public DefaultCallNumberSetTypePhoneAdapter(ArrayList<HashMap<String, String>> callSimList, Activity activity) {
		this.callSimList = callSimList;
		this.activity = activity;
	}

	/** 只选中第 position 行 */
	public void select(int position) {
		for (int i = 0; i < callSimList.size(); i++) {
			callSimList.get(i).put("check", i == position ? "true" : "false");
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return callSimList.size();
	}

	@Override
	public Object getItem(int position) {
		return callSimList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_defaults_call_number_sim_phone,
					parent, false);
		}
		HashMap<String, String> map = callSimList.get(position);
		((TextView) convertView.findViewById(R.id.textViewCallSim)).setText(map.get("callSim"));
		String number = map.get("callSimNumber");
		((TextView) convertView.findViewById(R.id.textViewSetNumber)).setText(number == null ? "" : number);
		((RadioButton) convertView.findViewById(R.id.radioButtonCheck)).setChecked("true".equals(map.get("check")));
		return convertView;
	}
}
