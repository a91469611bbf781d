package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvonor.numberportable.FragmentGroupAddContact;
import com.dorvonor.numberportable.R;

/**
 * 添加、移除分组成员时可多选的联系人列表。选中项是 "联系人id,姓名,号码"，存在 fragment 的 contactIds 里。
 */
public class GroupContactAdapter extends ContactAdapter {

	private FragmentGroupAddContact fragment;

	public GroupContactAdapter(Context context, Cursor c, FragmentGroupAddContact fragment) {
		super(context, c);
		this.fragment = fragment;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.layout_group_contact_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		final String key = keyOf(cursor);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.item_checkbox);
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setChecked(fragment.contactIds.contains(key));
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					fragment.contactIds.add(key);
				} else {
					fragment.contactIds.remove(key);
				}
				changed();
			}
		});
	}

	private static String keyOf(Cursor cursor) {
		return getString(cursor, "contact_id", null) + "," + getString(cursor, "display_name", null) + ","
				+ getString(cursor, "data1", null);
	}

	public void selectAllCheckBox() {
		Cursor cursor = getCursor();
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				fragment.contactIds.add(keyOf(cursor));
			}
		}
		changed();
	}

	public void disSelectAllCheckBox() {
		Cursor cursor = getCursor();
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				fragment.contactIds.remove(keyOf(cursor));
			}
		}
		changed();
	}

	/** 列表里的联系人是否都已选中 */
	public boolean isallselected() {
		Cursor cursor = getCursor();
		if (cursor == null || cursor.getCount() == 0) {
			return false;
		}
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			if (!fragment.contactIds.contains(keyOf(cursor))) {
				return false;
			}
		}
		return true;
	}

	private void changed() {
		notifyDataSetChanged();
		fragment.refreshBtnTxtCount();
		fragment.handler.sendEmptyMessage(1);
	}
}
