package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.UtilDate;

import java.util.ArrayList;

/**
 * 会话批量操作列表。每行一个会话，列依次为
 * _id,thread_id,address,body,date,type,addresses,address_counts(后两列名字随查询方式不同，按位置读取)。
 * threadList 为勾选的会话，每次勾选变化向 handler 发送 what=0、"count"=勾选数。
 */
public class AdapterMessageManyOperate extends CursorAdapter {

	private Handler handler;
	private String searchContent = "";
	private ArrayList<String> threadList = new ArrayList<String>();

	/** sender 为进入时长按的会话，预先勾选 */
	public AdapterMessageManyOperate(Context context, Cursor c, Handler handler, String sender) {
		super(context, c, false);
		this.handler = handler;
		if (sender != null) {
			threadList.add(sender);
		}
		sendCount();
	}

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	public ArrayList<String> getThreadList() {
		return threadList;
	}

	public void setThreadList(ArrayList<String> threadList) {
		this.threadList = threadList;
	}

	private void sendCount() {
		Message msg = handler.obtainMessage(0);
		Bundle data = new Bundle();
		data.putInt("count", threadList.size());
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_message_many_operate, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final String threadId = cursor.getString(1);
		String address = cursor.getString(2);
		int count = cursor.getInt(7);
		Object[] contact = GlobalData.getContactsIdNumberMap().get(ContactUtil.getNumber(address));
		String name = contact != null ? contact[1].toString() : address;
		if (count > 1) {
			name = name + "等" + count + "人";
		}
		((TextView) view.findViewById(R.id.tv_msg_sender)).setText(highlight(name));
		((TextView) view.findViewById(R.id.tv_msg_title)).setText(highlight(cursor.getString(3)));
		((TextView) view.findViewById(R.id.tv_msg_time)).setText(UtilDate.getDate(System.currentTimeMillis(),
				cursor.getLong(4)));

		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_thread);
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(threadList.contains(threadId));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				threadList.remove(threadId);
				if (isChecked) {
					threadList.add(threadId);
				}
				sendCount();
			}
		});
	}

	/** 标出搜索内容 */
	private CharSequence highlight(String text) {
		if (text == null) {
			return "";
		}
		SpannableString span = new SpannableString(text);
		if (searchContent.length() > 0) {
			int start = text.indexOf(searchContent);
			while (start >= 0) {
				span.setSpan(new ForegroundColorSpan(Color.RED), start, start + searchContent.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(searchContent, start + searchContent.length());
			}
		}
		return span;
	}
}
