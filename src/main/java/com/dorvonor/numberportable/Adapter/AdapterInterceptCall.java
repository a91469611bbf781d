package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivitySMSInterception;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.MsgUtilDate;

/**
 * 骚扰电话列表，每个号码一行：姓名或号码、最近拦截时间、拦截次数、拦截原因。
 * 游标来自 InterceptProvider.getAllInterceptRecordCursor()
 */
public class AdapterInterceptCall extends CursorAdapter {

	public AdapterInterceptCall(ActivitySMSInterception context, Cursor cursor) {
		super(context, cursor, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_intercept_call, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String number = cursor.getString(cursor.getColumnIndex("p_number"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String[] kinds = context.getResources().getStringArray(R.array.intercept_call_kind);
		((TextView) view.findViewById(R.id.interceptNumber)).setText(BlackNumberAdapter.contactName(number));
		((TextView) view.findViewById(R.id.interceptTime)).setText(
				MsgUtilDate.getPreciseDate(cursor.getLong(cursor.getColumnIndex("date"))));
		((TextView) view.findViewById(R.id.interceptCount)).setText(
				"(" + cursor.getInt(cursor.getColumnIndex("times")) + ")");
		((TextView) view.findViewById(R.id.interceptKind)).setText(
				type >= 0 && type < kinds.length ? kinds[type] : "");
	}
}
