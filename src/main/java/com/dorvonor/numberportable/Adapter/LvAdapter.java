package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 申请虚拟副号时可选号码的列表（每行一个号码和一个单选按钮）。
 * states 以位置（字符串）为键记录哪一行的单选按钮被选中。
 */
public class LvAdapter extends BaseAdapter {

	public HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	private final LayoutInflater inflater;
	private final List<String> numbers = new ArrayList<String>();
	private int selectItem = -1;

	public LvAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** 换一组号码：空位不显示，之前的选择作废 */
	public void setmLNumber(String[] number) {
		numbers.clear();
		states.clear();
		if (number != null) {
			for (String n : number) {
				if (n != null && n.trim().length() > 0 && !"null".equals(n)) {
					numbers.add(n);
				}
			}
		}
	}

	public void setSelectItem(int position) {
		selectItem = position;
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
			convertView = inflater.inflate(R.layout.item_free_number, parent, false);
		}
		TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
		RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio_btn);
		tvNumber.setText(numbers.get(position));
		radio.setChecked(Boolean.TRUE.equals(states.get(String.valueOf(position))));
		convertView.setSelected(position == selectItem);
		return convertView;
	}
}
