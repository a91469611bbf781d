package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvonor.numberportable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可多选的联系人列表(批量删除、群发、长按多选)。selection 里是选中行的联系人 id；fu_hao 表里没有联系人的号码记作
 * "#号码"。选中项变化时给 handler 发消息 0。mode 2(从短信添加到已有联系人)不显示复选框。
 */
public class AdapterBatchDel extends ContactAdapter {

	public List<String> selection = new ArrayList<String>();
	private Handler handler;
	private int mode;

	public AdapterBatchDel(Context context, Cursor c, Handler handler, int mode) {
		this(context, c, handler, mode, -1);
	}

	/** position：进入时就选中的联系人 id(大于 0 时) */
	public AdapterBatchDel(Context context, Cursor c, Handler handler, int mode, int position) {
		super(context, c);
		this.handler = handler;
		this.mode = mode;
		if (position > 0) {
			selection.add(String.valueOf(position));
			notifySelection();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_contact_batch, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox2);
		final String key = keyOf(cursor);
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setVisibility(mode == 2 || key == null ? View.GONE : View.VISIBLE);
		checkbox.setChecked(key != null && selection.contains(key));
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked && !selection.contains(key)) {
					selection.add(key);
				} else if (!checked) {
					selection.remove(key);
				}
				notifySelection();
			}
		});
	}

	/** 行的选择键：联系人 id，没有联系人时为 "#号码"；id 为 -1 的行不能选 */
	private String keyOf(Cursor cursor) {
		int numberIndex = cursor.getColumnIndex("contact_number");
		if (numberIndex >= 0) {
			String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
			if (!TextUtils.isEmpty(contactId) && !"-1".equals(contactId) && !"0".equals(contactId)) {
				return contactId;
			}
			return "#" + cursor.getString(numberIndex);
		}
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		return "-1".equals(id) ? null : id;
	}

	public void selectAll() {
		Cursor cursor = getCursor();
		if (cursor == null) {
			return;
		}
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String key = keyOf(cursor);
			if (key != null && !selection.contains(key)) {
				selection.add(key);
			}
		}
		notifySelection();
	}

	public void selectNone() {
		selection.clear();
		notifySelection();
	}

	/** 列表里的行是否都已选中 */
	public boolean isSelectAll() {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.getCount() == 0) {
			return false;
		}
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String key = keyOf(cursor);
			if (key != null && !selection.contains(key)) {
				return false;
			}
		}
		return true;
	}

	private void notifySelection() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
