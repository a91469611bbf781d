package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.MsgUtilDate;

/**
 * 垃圾短信列表：发信人、时间、拦截原因、内容（默认一行，点击展开）。
 * 游标为 intercept_sms 表（_id, body, date, number, type, thread_id），可为 null
 */
public class AdapterSpamMessage extends CursorAdapter {

	public AdapterSpamMessage(Context context, Cursor cursor, Handler handler) {
		super(context, cursor, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_spam_message_layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String number = cursor.getString(cursor.getColumnIndex("number"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String[] kinds = context.getResources().getStringArray(R.array.intercept_sms_kind);
		((TextView) view.findViewById(R.id.tv_msg_sender)).setText(BlackNumberAdapter.contactName(number));
		((TextView) view.findViewById(R.id.tv_msg_time)).setText(
				MsgUtilDate.getPreciseDate(cursor.getLong(cursor.getColumnIndex("date"))));
		((TextView) view.findViewById(R.id.tv_msg_type)).setText(
				type >= 0 && type < kinds.length ? kinds[type] : "");
		TextView title = (TextView) view.findViewById(R.id.tv_msg_title);
		title.setSingleLine();
		title.setText(cursor.getString(cursor.getColumnIndex("body")));
	}
}
