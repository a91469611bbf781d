package com.dorvonor.numberportable.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityCallDetail;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.callrecord.ContactSmart;

import java.util.ArrayList;

/**
 * 拨号盘搜索结果：姓名、号码（输入的数字在号码中高亮），右侧按钮进入联系人详情
 */
public class VoipDialSmartAdapter1 extends BaseAdapter {

	private Activity activity;
	private ArrayList<ContactSmart> list;
	private String key;

	public VoipDialSmartAdapter1(Activity activity, ListView listView, ArrayList<ContactSmart> list, String key) {
		this.activity = activity;
		this.list = list;
		this.key = key == null ? "" : key;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.dail_smart_item, parent, false);
		}
		final ContactSmart contact = list.get(position);
		((TextView) convertView.findViewById(R.id.personName)).setText(contact.getName());
		String number = contact.getNumber() == null ? "" : contact.getNumber();
		SpannableStringBuilder builder = new SpannableStringBuilder(number);
		int index = key.length() > 0 ? number.indexOf(key) : -1;
		if (index >= 0) {
			builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.dial_search_match)),
					index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) convertView.findViewById(R.id.personNum)).setText(builder);
		convertView.findViewById(R.id.right_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivityCallDetail.class);
				intent.putExtra("contact", contact);
				intent.putExtra("number", contact.getNumber());
				intent.putExtra("originNumber", contact.getOrginNumber());
				intent.putExtra("name", contact.getName());
				intent.putExtra("choicePosition", position);
				intent.putExtra("showType", 1);
				activity.startActivityForResult(intent, 0);
			}
		});
		return convertView;
	}
}
