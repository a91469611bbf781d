package com.dorvonor.numberportable.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

/**
 * 拨号盘输入的号码没有搜索结果时的操作：新建联系人、添加到已有联系人、发送短信
 */
public class VoipDialSmartAdapterAdd extends BaseAdapter {

	private Activity activity;
	private String[] items;

	public VoipDialSmartAdapterAdd(Activity activity) {
		this.activity = activity;
		this.items = activity.getResources().getStringArray(R.array.dial_add_contact_items);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.dial_smart_item_add, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textViewTxt)).setText(items[position]);
		return convertView;
	}
}
