package com.dorvonor.numberportable.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivitySelectNumber;
import com.dorvonor.numberportable.bean.ViceNumberInfo;

import java.util.List;

/**
 * 选择号码：每行显示号码名称和号码
 */
public class AdapterSelectNumber extends BaseAdapter {

	public List<ViceNumberInfo> list;
	private LayoutInflater inflater;

	public AdapterSelectNumber(List<ViceNumberInfo> list, ActivitySelectNumber activity) {
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ViceNumberInfo vni = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(vni.NickName);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(vni.Number);
		return convertView;
	}
}
