package com.dorvonor.numberportable.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.contactProvider.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组管理列表：分组名称和人数
 */
public class GroupAdapter extends BaseAdapter {

	/** 一行：分组 id、名称、人数 */
	public static class LayoutGroupAdapterBean {
		public String id;
		public String group_NameValue;
		public String group_CountValue;
	}

	public ArrayList<LayoutGroupAdapterBean> list = new ArrayList<LayoutGroupAdapterBean>();
	private Activity context;

	public GroupAdapter(Activity context) {
		this.context = context;
	}

	public void setList(ArrayList<LayoutGroupAdapterBean> list) {
		this.list = list;
	}

	/** 用分组数据重新填 list */
	public void beanChange(ArrayList<LayoutGroupAdapterBean> list, List<GroupBean> groupBeans) {
		list.clear();
		for (GroupBean group : groupBeans) {
			LayoutGroupAdapterBean bean = new LayoutGroupAdapterBean();
			bean.id = group.getGroupId();
			bean.group_NameValue = group.getGroupName();
			bean.group_CountValue = group.getGroupCount();
			list.add(bean);
		}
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
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.layout_group_item, parent, false);
		}
		LayoutGroupAdapterBean bean = list.get(position);
		((TextView) view.findViewById(R.id.group_name)).setText(bean.group_NameValue);
		((TextView) view.findViewById(R.id.group_num)).setText("(" + bean.group_CountValue + ")");
		return view;
	}
}
