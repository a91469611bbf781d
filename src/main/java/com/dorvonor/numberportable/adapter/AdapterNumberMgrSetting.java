package com.dorvonor.numberportable.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 号码管理设置页的条目（文字取自数组资源）
 */
public class AdapterNumberMgrSetting extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] names;

	public AdapterNumberMgrSetting(Activity activity, String[] names) {
		this.inflater = LayoutInflater.from(activity);
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(names[position]);
		return convertView;
	}
}
