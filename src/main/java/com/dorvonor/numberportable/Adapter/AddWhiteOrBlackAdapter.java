package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityAddWhiteOrBlack;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.MsgUtilDate;

import java.util.ArrayList;

/**
 * 从通话记录(0)、联系人(1)或短信(2)选号码加入黑白名单。勾选框的 tag 为该行号码，
 * 选中的号码放在 threadList 中；选择变化后发 what=0 给界面刷新按钮。
 */
public class AddWhiteOrBlackAdapter extends CursorAdapter {

	private static final String[] NUMBER_COLUMN = { "number", "data1", "address" };
	private static final int[] ROW_LAYOUT = { R.layout.item_add_from_call_recoed,
			R.layout.item_add_from_contact, R.layout.item_add_from_message };

	public ArrayList<String> threadList = new ArrayList<String>();
	private int type;
	private Handler handler;
	private int choosedColor, unChoosedColor;

	public AddWhiteOrBlackAdapter(ActivityAddWhiteOrBlack context, int type, Cursor cursor, Handler handler) {
		super(context, cursor, false);
		this.type = type;
		this.handler = handler;
		choosedColor = context.getResources().getColor(R.color.msg_batch_deleted_choosed);
		unChoosedColor = context.getResources().getColor(R.color.msg_batch_deleted_unchoosed);
	}

	private String getNumber(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(NUMBER_COLUMN[type]));
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	/** 全选或全不选 */
	public void selectAll(boolean select) {
		threadList.clear();
		Cursor cursor = getCursor();
		if (select && cursor != null && cursor.moveToFirst()) {
			do {
				String number = getNumber(cursor);
				if (number != null && !threadList.contains(number)) {
					threadList.add(number);
				}
			} while (cursor.moveToNext());
		}
		notifyDataSetChanged();
		handler.sendEmptyMessage(0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(ROW_LAYOUT[type], parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String number = getNumber(cursor);
		String name = null;
		String time = null;
		CheckBox check;
		if (type == 0) {
			check = (CheckBox) view.findViewById(R.id.recordCheck);
			name = getString(cursor, "name");
			time = getString(cursor, "date");
		} else {
			check = (CheckBox) view.findViewById(R.id.checkbox);
			if (type == 1) {
				name = getString(cursor, "display_name");
			} else {
				time = getString(cursor, "date");
				((TextView) view.findViewById(R.id.tv_msg_content)).setText(getString(cursor, "body"));
			}
		}
		if (name == null || name.length() == 0) {
			name = BlackNumberAdapter.contactName(number);
		}
		((TextView) view.findViewById(R.id.tv_name)).setText(name);
		((TextView) view.findViewById(R.id.tv_number)).setText(number);
		if (type != 1) {
			((TextView) view.findViewById(R.id.tv_time)).setText(
					time == null ? "" : MsgUtilDate.getPreciseDate(Long.parseLong(time)));
		}
		check.setTag(number);
		boolean checked = threadList.contains(number);
		check.setChecked(checked);
		view.setBackgroundColor(checked ? choosedColor : unChoosedColor);
	}
}
