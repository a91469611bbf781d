package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityCallDetail;
import com.dorvonor.numberportable.ActivityCallList;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.callrecord.CallRecordManager1;
import com.dorvonor.numberportable.callrecord.Utils;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.UtilDate;

import java.util.HashMap;
import java.util.Map;

/**
 * 通话记录列表（每个号码一行，游标见 CallRecordManager1.CALL_LIST_COLUMNS）。
 * 行菜单：查看详情、复制号码、清除该号码的通话记录、新建联系人或添加到已有联系人
 */
public class AdapterCall extends CursorAdapter {

	private ActivityCallList activity;
	private LayoutInflater inflater;
	private Map<String, String> placeMap = new HashMap<String, String>();
	private DialogFactory dialogFactory = new DialogFactory();

	public AdapterCall(ActivityCallList activity, Cursor c) {
		super(activity, c, true);
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	/** 号码（去掉前缀）-> 归属地 */
	public void setPlaceMap(Map<String, String> placeMap) {
		this.placeMap = placeMap;
		notifyDataSetChanged();
	}

	private boolean refreshing;

	/** 通话记录可能已删除或新增：先按当前分组重新读取再刷新 */
	@Override
	public void notifyDataSetChanged() {
		if (!refreshing && getCursor() != null) {
			refreshing = true;
			getCursor().requery();
			refreshing = false;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_dial_record, parent, false);
		Holder holder = new Holder();
		holder.imgType = (ImageView) view.findViewById(R.id.imgCall);
		holder.name = (TextView) view.findViewById(R.id.personName);
		holder.number = (TextView) view.findViewById(R.id.personNum);
		holder.count = (TextView) view.findViewById(R.id.personCount);
		holder.place = (TextView) view.findViewById(R.id.location_name);
		holder.time = (TextView) view.findViewById(R.id.callTime);
		holder.more = (ImageView) view.findViewById(R.id.right_img);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Holder holder = (Holder) view.getTag();
		final String rawNumber = cursor.getString(1) == null ? "" : cursor.getString(1);
		final int type = cursor.getInt(3);
		int count = cursor.getInt(5);
		final String number = ContactUtil.getNumber(rawNumber);
		boolean unknown = number.length() == 0 || number.startsWith("-");

		Object[] contact = GlobalData.getContactsIdNumberMap().get(number);
		final String name = contact != null ? String.valueOf(contact[1]) : null;
		if (name != null) {
			holder.name.setText(name);
			holder.number.setText(number);
			holder.number.setVisibility(View.VISIBLE);
		} else {
			holder.name.setText(unknown ? "未知号码" : number);
			holder.number.setText(number);
			holder.number.setVisibility(View.GONE);
		}
		holder.count.setText(count > 1 ? "(" + count + ")" : "");

		String callingId = CallRecordManager1.getCallingId(rawNumber);
		String group = "0".equals(callingId) ? "主号" : "副号" + callingId;
		String place = placeMap.get(number);
		holder.place.setText(place == null || place.length() == 0 ? group : group + "  " + place);
		holder.time.setText(UtilDate.getDate(System.currentTimeMillis(), cursor.getLong(2)));

		if (type == Utils.CALL_RECEIVE) {
			holder.imgType.setImageResource(R.drawable.dial_in);
		} else if (type == Utils.CALL_DIAL) {
			holder.imgType.setImageResource(R.drawable.dial_out);
		} else {
			holder.imgType.setImageResource(R.drawable.dial_in_failure);
		}
		holder.name.setTextColor(activity.getResources().getColor(
				type == Utils.CALL_MISS ? R.color.call_linker_unKnowNumber : R.color.call_linker_name));

		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRowMenu(rawNumber, number, name, type);
			}
		});
	}

	private void showRowMenu(final String rawNumber, final String number, final String name, final int type) {
		String[] items = activity.getResources().getStringArray(
				name != null ? R.array.call_list_contact_menu : R.array.call_list_stranger_menu);
		dialogFactory.getListViewDialog(activity, name != null ? name : number, items,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialogFactory.dismissDialog();
						switch (position) {
						case 0:
							Intent intent = new Intent(activity, ActivityCallDetail.class);
							intent.putExtra("number", number);
							intent.putExtra("originNumber", rawNumber);
							intent.putExtra("name", name);
							intent.putExtra("type", type);
							activity.startActivity(intent);
							break;
						case 1:
							activity.copyText(number);
							break;
						case 2:
							activity.deleteCallLog(false, number, type);
							break;
						case 3:
							activity.gotoNewContact(number);
							break;
						case 4:
							activity.addToContact(number);
							break;
						default:
							break;
						}
					}
				});
	}

	static class Holder {
		ImageView imgType;
		TextView name;
		TextView number;
		TextView count;
		TextView place;
		TextView time;
		ImageView more;
	}
}
