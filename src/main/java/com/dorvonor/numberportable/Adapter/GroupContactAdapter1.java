package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.FragmentGroupAddContact1;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.SelectContact;
import com.dorvonor.numberportable.util.LoadImageUtil;

import java.util.ArrayList;

/**
 * 副号分组成员列表(可多选)。复选框的 tag 是 "联系人id,姓名,号码"，选中项存在 fragment 的 contactIds 里；
 * 搜索模式下按 SelectContact.colorIndex 给姓名标色。
 */
public class GroupContactAdapter1 extends BaseAdapter {

	public FragmentGroupAddContact1 fragmentGroupAddContact;
	private Context context;
	private ArrayList<SelectContact> list;
	private int selectMode = ContactAdapter.Contact_SEE_MODE;
	private String condition = "";
	private boolean scrolling = false;

	public GroupContactAdapter1(Context context, ArrayList<SelectContact> list, FragmentGroupAddContact1 fragment) {
		this.context = context;
		this.list = list;
		this.fragmentGroupAddContact = fragment;
	}

	public void setList(ArrayList<SelectContact> list) {
		this.list = list;
	}

	public void setSelectMode(int mode) {
		this.selectMode = mode;
	}

	public void setCondition(String condition) {
		this.condition = condition == null ? "" : condition;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static String keyOf(SelectContact sc) {
		return sc.contact_id + "," + sc.conatactName + "," + sc.contactNumber;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_group_contact_list_item, parent, false);
		}
		SelectContact sc = list.get(position);
		TextView letter = (TextView) view.findViewById(R.id.contact_item_tvIMG);
		TextView name = (TextView) view.findViewById(R.id.contact_name);
		TextView number = (TextView) view.findViewById(R.id.contact_number);
		TextView fuhaoname = (TextView) view.findViewById(R.id.fuhaoname);
		ImageView photo = (ImageView) view.findViewById(R.id.contact_item_imgView);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.item_checkbox);
		LoadImageUtil.loadImage(context, photo, sc.photo_id, scrolling);
		checkbox.setTag(keyOf(sc));
		checkbox.setChecked(fragmentGroupAddContact.contactIds.contains(keyOf(sc)));
		fuhaoname.setText(sc.fuhaonameValue);
		String head = headOf(sc);
		if (selectMode == ContactAdapter.Contact_SEE_MODE && (position == 0 || !head.equals(headOf(list.get(position - 1))))) {
			letter.setText(head);
			letter.setVisibility(View.VISIBLE);
		} else {
			letter.setVisibility(View.GONE);
		}
		SpannableString nameSpan = new SpannableString(sc.conatactName == null ? "" : sc.conatactName);
		SpannableString numberSpan = new SpannableString(sc.contactNumber == null ? "" : sc.contactNumber);
		if (selectMode == ContactAdapter.Contact_SEARCH_MODE && condition.length() > 0) {
			mark(nameSpan, numberSpan, sc.colorIndex);
		}
		name.setText(nameSpan);
		number.setText(numberSpan);
		return view;
	}

	/** colorIndex："起,止" 为姓名里的区间，"0,0" 为号码命中，其他为拼音命中的字序号 */
	private void mark(SpannableString name, SpannableString number, String colorIndex) {
		int color = context.getResources().getColor(R.color.contact_main_search_color);
		if (colorIndex == null || colorIndex.startsWith("-1")) {
			return;
		}
		try {
			String[] parts = colorIndex.split(",");
			if ("0,0".equals(colorIndex)) {
				int start = number.toString().indexOf(condition);
				if (start >= 0) {
					number.setSpan(new ForegroundColorSpan(color), start, start + condition.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (parts.length == 2 && name.toString().toLowerCase().indexOf(condition.toLowerCase()) == Integer.parseInt(parts[0])) {
				name.setSpan(new ForegroundColorSpan(color), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				for (String p : parts) {
					int i = Integer.parseInt(p.trim());
					if (i < name.length()) {
						name.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		} catch (RuntimeException e) {
			// 区间超出姓名时不标色
		}
	}

	private static String headOf(SelectContact sc) {
		String key = TextUtils.isEmpty(sc.contactPinyin) ? sc.contactNumber : sc.contactPinyin;
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		String head = key.substring(0, 1).toUpperCase();
		return head.matches("[A-Z]") ? head : "#";
	}

	public void selectAllCheckBox() {
		for (SelectContact sc : list) {
			fragmentGroupAddContact.contactIds.add(keyOf(sc));
		}
		notifyDataSetChanged();
	}

	public void disSelectAllCheckBox() {
		for (SelectContact sc : list) {
			fragmentGroupAddContact.contactIds.remove(keyOf(sc));
		}
		notifyDataSetChanged();
	}
}
