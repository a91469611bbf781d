package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 副号通信录首页：未分组及主号、各副号一行，显示名称、号码和人数
 */
public class AdapterFuhaoListAdapter extends BaseAdapter {

	/** 一行：calling id("-1" 为未分组)、名称、号码、人数 */
	public static class LayoutFuhaoListAdapterBean {
		public String id;
		public String name_TxtValue;
		public String number_TxtValue;
		public String count_TxtValue;
	}

	public List<LayoutFuhaoListAdapterBean> list = new ArrayList<LayoutFuhaoListAdapterBean>();
	private Context context;

	public AdapterFuhaoListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<LayoutFuhaoListAdapterBean> list) {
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
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_fuhao_list_item, parent, false);
		}
		LayoutFuhaoListAdapterBean bean = list.get(position);
		((TextView) view.findViewById(R.id.fuhao_name_txt)).setText(bean.name_TxtValue);
		((TextView) view.findViewById(R.id.fuhao_number_txt)).setText(bean.number_TxtValue);
		((TextView) view.findViewById(R.id.count_txt)).setText("(" + bean.count_TxtValue + ")");
		return view;
	}
}
