/*
 * Shows the pages that can be picked as the default page, with one check image per row, as a
 * single-choice list. Tapping a check image clears every entry's isChecked, marks the tapped one
 * and saves its pageName through SettingUtil. It then triggers a rebind that redraws every check
 * image from the flags.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.DefaultPage;
import com.dorvonor.numberportable.util.SettingUtil;

import java.util.List;

public class AdapterNumMgrSettingDefaultPage extends BaseAdapter {

	private LayoutInflater mInflater;

	List<DefaultPage> data;
	Context context;

	public AdapterNumMgrSettingDefaultPage(Context ctx, List<DefaultPage> list) {
		mInflater = LayoutInflater.from(ctx);
		this.data = list;
		this.context = ctx;
	}

	public void updateData(List<DefaultPage> list) {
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

	/**
	 * Rows themselves are not clickable; selection happens only through the check image's
	 * listener.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_nummgr_setting_defaultpage, null);
		}

		TextView type = (TextView) convertView.findViewById(R.id.numberMgr_DefaultPageName);
		type.setText(data.get(position).pageName);

		ImageView rb = (ImageView) convertView.findViewById(R.id.defaultPage_cb);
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
				SettingUtil.saveDisplayPage(context, data.get(position).pageName);
				// Passing the same list only reassigns data and calls notifyDataSetChanged.
				updateData(data);
			}
		});
		

		return convertView;
	}
	
	/**
	 * Clears every entry, so at most one stays checked after a tap.
	 */
	private void resetIsChecked(){
		for(int m=0;m<data.size();m++){
			data.get(m).isChecked = false;
		}
	}
}
