package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出菜单里的号码列表，每行一个号码
 */
public class AdapterMenuNumberList extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> numbers;

	public AdapterMenuNumberList(Context context, List<String> numbers) {
		this.inflater = LayoutInflater.from(context);
		this.numbers = numbers;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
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
		((TextView) convertView.findViewById(android.R.id.text1)).setText(numbers.get(position));
		return convertView;
	}
}
