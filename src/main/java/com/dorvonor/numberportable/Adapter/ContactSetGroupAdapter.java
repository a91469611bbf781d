package com.dorvonor.numberportable.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityContactSetGroup;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.contactProvider.GroupBean;

import java.util.ArrayList;

/**
 * 编辑联系人时选择分组的列表；checked[i] 是第 i 个分组是否选中
 */
public class ContactSetGroupAdapter extends BaseAdapter {

	private ArrayList<GroupBean> groups;
	private ActivityContactSetGroup activity;
	private Boolean[] checked;

	public ContactSetGroupAdapter(ArrayList<GroupBean> groups, ActivityContactSetGroup activity, Boolean[] checked) {
		this.groups = groups;
		this.activity = activity;
		this.checked = checked;
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_contact_set_group, parent, false);
		}
		((TextView) view.findViewById(R.id.textViewTxt)).setText(groups.get(position).getGroupName());
		((CheckBox) view.findViewById(R.id.checkbox)).setChecked(checked[position]);
		return view;
	}
}
