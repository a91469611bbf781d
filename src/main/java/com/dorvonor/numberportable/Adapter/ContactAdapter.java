package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.LoadImageUtil;

/**
 * 联系人列表。查看模式(Contact_SEE_MODE)按首字母分段、只显示姓名；搜索模式(Contact_SEARCH_MODE)同时显示号码，
 * 并把命中的部分(游标的 position 列："起,止" 为姓名里的区间，"-1" 为号码命中，其他为拼音命中的字序号)标色。
 * 游标可以是联系人缓存(display_name、data1)或 fu_hao 表(contact_name、contact_number)。
 */
public class ContactAdapter extends CursorAdapter {

	public static final int Contact_SEE_MODE = 0;
	public static final int Contact_SEARCH_MODE = 1;

	protected Context context;
	protected int selectMode = Contact_SEE_MODE;
	protected String condition = "";
	protected boolean scrolling = false;

	public ContactAdapter(Context context, Cursor c) {
		super(context, c, false);
		this.context = context;
	}

	public void setSelectMode(int mode) {
		this.selectMode = mode;
	}

	public void setCondition(String condition) {
		this.condition = condition == null ? "" : condition;
	}

	/** 快速滑动时不读头像 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_contact_list, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView letter = (TextView) view.findViewById(R.id.contact_item_tvIMG);
		TextView name = (TextView) view.findViewById(R.id.contact_name);
		TextView number = (TextView) view.findViewById(R.id.contact_number);
		ImageView photo = (ImageView) view.findViewById(R.id.contact_item_imgView);
		String nameValue = getString(cursor, "display_name", "contact_name");
		String numberValue = getString(cursor, "data1", "contact_number");
		if (TextUtils.isEmpty(nameValue)) {
			nameValue = numberValue;
		}
		LoadImageUtil.loadImage(context, photo, getInt(cursor, "photo_id"), scrolling);
		if (selectMode == Contact_SEARCH_MODE) {
			letter.setVisibility(View.GONE);
			number.setVisibility(View.VISIBLE);
			bindSearch(cursor, name, nameValue, number, numberValue);
		} else {
			number.setVisibility(View.GONE);
			name.setText(nameValue);
			String head = headOf(cursor);
			String before = "";
			if (cursor.moveToPrevious()) {
				before = headOf(cursor);
				cursor.moveToNext();
			} else {
				cursor.moveToFirst();
			}
			if (!TextUtils.isEmpty(head) && !head.equals(before)) {
				letter.setText(head);
				letter.setVisibility(View.VISIBLE);
			} else {
				letter.setVisibility(View.GONE);
			}
		}
	}

	private void bindSearch(Cursor cursor, TextView name, String nameValue, TextView number, String numberValue) {
		String position = getString(cursor, "position", null);
		int color = context.getResources().getColor(R.color.contact_main_search_color);
		SpannableString nameSpan = new SpannableString(nameValue == null ? "" : nameValue);
		SpannableString numberSpan = new SpannableString(numberValue == null ? "" : numberValue);
		if (position == null || "-1".equals(position)) {
			int start = numberSpan.toString().indexOf(condition);
			if (condition.length() > 0 && start >= 0) {
				numberSpan.setSpan(new ForegroundColorSpan(color), start, start + condition.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			String[] parts = position.split(",");
			try {
				if (parts.length == 2 && nameSpan.toString().toLowerCase().indexOf(condition.toLowerCase()) == Integer.parseInt(parts[0])) {
					nameSpan.setSpan(new ForegroundColorSpan(color), Integer.parseInt(parts[0]),
							Integer.parseInt(parts[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					for (String p : parts) {
						int i = Integer.parseInt(p.trim());
						if (i >= 0 && i < nameSpan.length()) {
							nameSpan.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			} catch (RuntimeException e) {
				// 区间超出姓名时不标色
			}
		}
		name.setText(nameSpan);
		number.setText(numberSpan);
	}

	/** 行的首字母：sort_key 的第一个字母，没有 sort_key 时用姓名 */
	protected String headOf(Cursor cursor) {
		String key = getString(cursor, "sort_key", null);
		if (TextUtils.isEmpty(key)) {
			key = getString(cursor, "display_name", "contact_name");
		}
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		String head = key.substring(0, 1).toUpperCase();
		return head.matches("[A-Z]") ? head : "#";
	}

	protected static String getString(Cursor cursor, String column, String other) {
		int index = cursor.getColumnIndex(column);
		if (index < 0 && other != null) {
			index = cursor.getColumnIndex(other);
		}
		return index < 0 ? null : cursor.getString(index);
	}

	protected static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		if (index < 0) {
			return 0;
		}
		try {
			return cursor.getInt(index);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
