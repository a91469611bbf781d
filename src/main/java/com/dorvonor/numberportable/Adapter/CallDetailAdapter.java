package com.dorvonor.numberportable.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.InterceptPhone;
import com.dorvonor.numberportable.callrecord.CallRecordManager1;
import com.dorvonor.numberportable.callrecord.DialRecordData;
import com.dorvonor.numberportable.callrecord.Utils;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.UtilDate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 号码详情页的通话记录：类型、时间、时长、经哪个号码（联系人有多个号码时带上号码）、是否被拦截
 */
public class CallDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<DialRecordData> records;
	private ArrayList<String> allNum;
	/** 记录id -> 拦截记录 */
	private HashMap<Integer, InterceptPhone> interceptPhones;

	/**
	 * @param number 详情页的主号码
	 * @param allNum 联系人的全部号码
	 * @param isMakeTag 陌生号码是否已标记
	 */
	public CallDetailAdapter(Activity activity, ArrayList<DialRecordData> records, String number,
			ArrayList<String> allNum, boolean isMakeTag, HashMap<Integer, InterceptPhone> interceptPhones) {
		this.inflater = LayoutInflater.from(activity);
		this.records = records;
		this.allNum = allNum;
		this.interceptPhones = interceptPhones == null ? new HashMap<Integer, InterceptPhone>() : interceptPhones;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_call_detaill, parent, false);
		}
		DialRecordData data = records.get(position);
		int type = data.getType();
		ImageView icon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
		TextView kind = (TextView) convertView.findViewById(R.id.recordClass);
		if (type == Utils.CALL_RECEIVE) {
			icon.setImageResource(R.drawable.dial_in);
			kind.setText("来电");
		} else if (type == Utils.CALL_DIAL) {
			icon.setImageResource(R.drawable.dial_out);
			kind.setText("去电");
		} else {
			icon.setImageResource(R.drawable.dial_in_failure);
			kind.setText(type == Utils.CALL_MISS ? "未接来电" : "未接通");
		}
		((TextView) convertView.findViewById(R.id.recordTime)).setText(UtilDate.getDate(
				System.currentTimeMillis(), data.getDate()));
		((TextView) convertView.findViewById(R.id.callDuration)).setText(type == Utils.CALL_RECEIVE
				|| type == Utils.CALL_DIAL ? UtilDate.getDate(data.getDuration(), false) : "");

		String callingId = CallRecordManager1.getCallingId(data.getPhoneNum());
		String place = "0".equals(callingId) ? "主号" : "副号" + callingId;
		if (allNum != null && allNum.size() > 1) {
			place = place + "  " + ContactUtil.getNumber(data.getPhoneNum());
		}
		((TextView) convertView.findViewById(R.id.recordPlace)).setText(place);

		InterceptPhone intercept = null;
		try {
			intercept = interceptPhones.get(Integer.valueOf(data.getCallId()));
		} catch (NumberFormatException e) {
			intercept = null;
		}
		((TextView) convertView.findViewById(R.id.recordState)).setText(intercept != null ? "已拦截" : "");
		return convertView;
	}
}
