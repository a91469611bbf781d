package com.dorvonor.numberportable.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityNumberName;
import com.dorvonor.numberportable.bean.ViceNumberInfo;

import java.util.ArrayList;

/**
 * 副号名称列表：每行显示副号的名称和号码
 */
public class AllViceNumNameAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ViceNumberInfo> list;

	public AllViceNumNameAdapter(ActivityNumberName activity, ArrayList<ViceNumberInfo> list) {
		this.inflater = LayoutInflater.from(activity);
		this.list = list;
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
