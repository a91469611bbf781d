/*
 * Backs an accordion-style help list in which each row shows a title and a detail text from two
 * parallel string arrays, and at most one row is expanded at a time. Tapping a title row collapses
 * the expanded row or expands the tapped one. It also posts a handler message carrying the
 * position in arg1 and asks for a full rebind. getView then sets each row's visibility and arrow
 * icon from showPosition.
 */
package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

/**
 * 帮助页面适配器类
 */
public class AdapterHelp extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * getCount uses only this array's length, and getView reads details at the same index, so the
	 * detail array needs at least as many entries.
	 */
	private String[] names;
	private String[] details;

	// 当前展开详情的位置，-1 表示全部收起
	public int showPosition = -1;
	// 展开某项后通知界面滚动到该项（arg1 为位置）
	private Handler handler;

	public AdapterHelp(Context context, Handler handler) {
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		names = context.getResources().getStringArray(R.array.help_item);
		details = context.getResources().getStringArray(R.array.help_item_detail);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_help, null);
			
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
			holder.layoutName = (RelativeLayout) convertView.findViewById(R.id.layoutName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.tvName.setText(names[position]);
		holder.tvDetail.setText(details[position]);
		
		// The listener is reattached on every bind so a recycled row toggles its current position.
		// A message (what 0, arg1 the position) goes out only when a row expands, not when one
		// collapses.
		holder.layoutName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showPosition == position){
					showPosition = -1;
				}else{
					showPosition = position;
					handler.sendMessage(handler.obtainMessage(0, position, 0));
				}
				notifyDataSetChanged();
			}
		});
		
		if(showPosition > -1){
			if(showPosition == position){
				// If the expanded row's detail is already showing when it is rebound, it is hidden
				// and showPosition goes back to -1. A rebind of that row therefore collapses it
				// again.
				if(holder.tvDetail.isShown()){
					holder.tvDetail.setVisibility(View.GONE);
					holder.imgIcon.setImageResource(R.drawable.arrow_down);
					showPosition = -1;
				}else{
					holder.tvDetail.setVisibility(View.VISIBLE);
					holder.imgIcon.setImageResource(R.drawable.arrow_up);
				}
			}else{
				holder.tvDetail.setVisibility(View.GONE);
				holder.imgIcon.setImageResource(R.drawable.arrow_down);
			}
		}else{
			holder.imgIcon.setImageResource(R.drawable.arrow_down);
			holder.tvDetail.setVisibility(View.GONE);
		}

		return convertView;
	}

	public final class Holder {
		public TextView tvName;
		public ImageView imgIcon;
		public TextView tvDetail;
		public RelativeLayout layoutName;
	}

}
