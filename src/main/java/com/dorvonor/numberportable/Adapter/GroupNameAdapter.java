package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;

import java.util.ArrayList;

/**
 * 群发会话的收件人列表：联系人姓名(没有时为号码)和号码
 */
public class GroupNameAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> numbers;

	public GroupNameAdapter(Context context, ArrayList<String> numbers) {
		this.context = context;
		this.numbers = numbers;
	}

	public void updateList(ArrayList<String> numbers) {
		this.numbers = numbers;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_group, parent, false);
		}
		String number = numbers.get(position);
		Object[] contact = GlobalData.getContactsIdNumberMap().get(ContactUtil.getNumber(number));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(contact != null ? contact[1].toString() : number);
		((TextView) convertView.findViewById(R.id.tv_number)).setText(number);
		return convertView;
	}
}
