package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.callrecord.Utils;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.UtilDate;

import java.util.ArrayList;

/**
 * 通话记录多选列表（游标同通话记录列表）。选中项记为 "联系人id,记录id,号码"，联系人id 为 0 表示陌生号码，
 * 无号码的记录号码记为 "未知号码"。选中数变化时向 handler 发消息 0（check_count）
 */
public class CallRecordAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private Handler handler;
	private String personNum;
	private int callId;
	private boolean preselected = false;
	private ArrayList<String> stringlist = new ArrayList<String>();

	/**
	 * @param personNum 长按的号码
	 * @param callId 长按的记录id，该行进入时已选中
	 */
	public CallRecordAdapter(Context context, Cursor c, Handler handler, String personNum, int callId) {
		super(context, c, false);
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.personNum = personNum;
		this.callId = callId;
	}

	public ArrayList<String> getStringlist() {
		return stringlist;
	}

	public void setStringlist(ArrayList<String> stringlist) {
		this.stringlist = stringlist == null ? new ArrayList<String>() : stringlist;
		preselected = true;
	}

	public void SelectAll() {
		stringlist.clear();
		Cursor c = getCursor();
		if (c != null) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				stringlist.add(entry(c));
			}
		}
		sendCount();
	}

	public void SelectNone() {
		stringlist.clear();
		sendCount();
	}

	/** 一行的选中项："联系人id,记录id,号码" */
	private static String entry(Cursor c) {
		String number = ContactUtil.getNumber(c.getString(1));
		if (number.length() == 0 || number.startsWith("-")) {
			return "0," + c.getLong(0) + ",未知号码";
		}
		Object[] contact = GlobalData.getContactsIdNumberMap().get(number);
		String contactId = contact != null ? String.valueOf(contact[0]) : "0";
		return contactId + "," + c.getLong(0) + "," + number;
	}

	private void sendCount() {
		Message msg = Message.obtain();
		msg.what = 0;
		Bundle data = new Bundle();
		data.putInt("check_count", stringlist.size());
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.item_call_record_layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final String entry = entry(cursor);
		String number = entry.substring(entry.lastIndexOf(',') + 1);
		Object[] contact = GlobalData.getContactsIdNumberMap().get(number);
		((TextView) view.findViewById(R.id.tvName)).setText(contact != null ? String.valueOf(contact[1]) : number);
		((TextView) view.findViewById(R.id.tvNumber)).setText(contact != null ? number : "");
		((TextView) view.findViewById(R.id.tvTime)).setText(UtilDate.getDate(System.currentTimeMillis(),
				cursor.getLong(2)));
		int type = cursor.getInt(3);
		((ImageView) view.findViewById(R.id.imgIcon)).setImageResource(type == Utils.CALL_RECEIVE ? R.drawable.dial_in
				: type == Utils.CALL_DIAL ? R.drawable.dial_out : R.drawable.dial_in_failure);

		// 进入时选中长按的那一行（按记录id，找不到时按号码）
		if (!preselected && (cursor.getInt(0) == callId || callId < 0 && number.equals(personNum))) {
			preselected = true;
			stringlist.add(entry);
			sendCount();
		}
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_thread);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(stringlist.contains(entry));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!stringlist.contains(entry)) {
						stringlist.add(entry);
					}
				} else {
					stringlist.remove(entry);
				}
				sendCount();
			}
		});
	}
}
