package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.database.InterceptProvider;

import java.util.ArrayList;

/**
 * 白名单列表：联系人姓名（无则号码）和号码
 */
public class WhiteNumberAdapter extends BaseAdapter {

	private ArrayList<NumberListInfo> whitelist;
	private Context context;

	public WhiteNumberAdapter(InterceptProvider provider, ArrayList<NumberListInfo> list, Context context) {
		this.whitelist = list;
		this.context = context;
	}

	public ArrayList<NumberListInfo> getWhitelist() {
		return whitelist;
	}

	public void setWhitelist(ArrayList<NumberListInfo> list) {
		this.whitelist = list;
	}

	public String getContactName(String number) {
		return BlackNumberAdapter.contactName(number);
	}

	@Override
	public int getCount() {
		return whitelist == null ? 0 : whitelist.size();
	}

	@Override
	public Object getItem(int position) {
		return whitelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return whitelist.get(position)._id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_intercept_number, parent, false);
		}
		NumberListInfo info = whitelist.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getContactName(info.number));
		((TextView) convertView.findViewById(R.id.tv_number)).setText(info.number);
		convertView.findViewById(R.id.tv_count).setVisibility(View.GONE);
		return convertView;
	}
}
