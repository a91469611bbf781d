package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;

import java.util.ArrayList;

/**
 * 号码管理侧栏的副号列表：每行显示副号名称、号码和办理状态，当前显示的副号高亮。
 */
public class ViceAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<ViceNumberInfo> list;
	private ViceNumberInfo selected;

	public ViceAdapter(Context context, ArrayList<ViceNumberInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedViceNumberInfo(ViceNumberInfo info) {
		selected = info;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vicelist, parent, false);
		}
		ViceNumberInfo info = list.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvViceName);
		TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
		TextView tvDeal = (TextView) convertView.findViewById(R.id.tvDeal);
		String name = info.NickName;
		if (TextUtils.isEmpty(name)) {
			name = TextUtils.isEmpty(info.CallingID) ? context.getString(R.string.vice_list_name)
					: context.getString(R.string.vice_list_name) + info.CallingID;
		}
		tvName.setText(name);
		tvNumber.setText(info.Number);
		// bussinessStatus: 0 取消中, 1 已开通, 2 办理中, 3 办理失败
		int state;
		if ("0".equals(info.bussinessStatus)) {
			state = R.string.vice_cancling;
		} else if ("2".equals(info.bussinessStatus)) {
			state = R.string.vice_dealing;
		} else if ("3".equals(info.bussinessStatus)) {
			state = R.string.vice_list_fail;
		} else {
			state = R.string.vice_list_active;
		}
		tvDeal.setText(state);
		convertView.setSelected(selected != null && selected.Number != null
				&& selected.Number.equals(info.Number));
		return convertView;
	}
}
