/*
 * Lists the user's numbers, showing Number and NickName per row, and lets one be chosen as the
 * default through its check image. A tap clears isChecked on every entry, sets it on the tapped
 * one and saves that entry's Number via SettingUtil.saveDefaultNumber. It then notifies, so
 * getView repaints each check image from the flags.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityNumberMangerSettingNumber;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.util.SettingUtil;

import java.util.List;

public class AdapterNumMgrSettingNumber extends BaseAdapter {

	private LayoutInflater mInflater;

	List<ViceNumberInfo> data;
	Context context;

	/**
	 * Requires that activity type, but keeps it only as a Context for inflation and saving.
	 */
	public AdapterNumMgrSettingNumber(ActivityNumberMangerSettingNumber ctx, List<ViceNumberInfo> list) {
		mInflater = LayoutInflater.from(ctx);
		this.data = list;
		this.context = ctx;
	}

	public void updateData(List<ViceNumberInfo> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Row clicks are disabled; the check image is the only control.
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled rows reuse convertView but look their views up again on each bind. The listener
		// is replaced each time so it targets the current position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_numbermgr_setting_number, null);
		}

		TextView number = (TextView) convertView.findViewById(R.id.numberMgr_settingNumberNumber);
		number.setText(data.get(position).Number);

		TextView type = (TextView) convertView.findViewById(R.id.numberMgr_settingNumberType);
		type.setText(data.get(position).NickName);

		ImageView rb = (ImageView) convertView.findViewById(R.id.numberMgr_settingNumberImage);
		if (data.get(position).isChecked) {
			rb.setBackgroundResource(R.drawable.hx_checkbox_choose);
		} else {
			rb.setBackgroundResource(R.drawable.hx_checkbox_un);
		}
		rb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetIsChecked();
				data.get(position).isChecked = true;			
				SettingUtil.saveDefaultNumber(context, data.get(position).Number);
				updateData(data);
			}
		});
		

		return convertView;
	}
	
	private void resetIsChecked(){
		for(int m=0;m<data.size();m++){
			data.get(m).isChecked = false;
		}
	}
}
