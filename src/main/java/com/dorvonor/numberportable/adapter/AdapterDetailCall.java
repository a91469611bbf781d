/*
 * Binds call-log cursor rows to a three-field layout. newView inflates item_call_detail and caches
 * its text views in a Holder tag. bindView, which CursorAdapter calls for new and recycled views,
 * fills in the duration, date and direction label from the Calls columns.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.UtilDate;

import java.util.Date;

/**
 * 自定义通话详情Adapter
 */
public class AdapterDetailCall extends CursorAdapter {

	private LayoutInflater inflater;
	private Long today;
	
	public AdapterDetailCall(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		// Captured once at construction and passed to UtilDate as the reference time for every
		// call's date, so it stays fixed for this adapter's lifetime.
		today = new Date().getTime();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// fill in any details dynamically here
		Holder holder = (Holder) view.getTag();
		
		String time = UtilDate.getDate(cursor.getInt(cursor.getColumnIndex(Calls.DURATION)),false);
		holder.txtTime.setText(time);
		
		String date = UtilDate.getDate(today,cursor.getLong(cursor.getColumnIndex(Calls.DATE)));
		holder.txtDate.setText(date);
		
		int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
		
		if(type == Calls.INCOMING_TYPE){
			holder.txtType.setText("呼入");
		}else if(type == Calls.OUTGOING_TYPE){
			holder.txtType.setText("呼出");
		}else{
			holder.txtType.setText("未接");
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// 使用Inflater获取布局文件的View实例
		View view = inflater.inflate(R.layout.item_call_detail, null);
		Holder holder = new Holder();
		
		holder.txtType = (TextView) view.findViewById(R.id.cd_txtType);
		holder.txtDate = (TextView) view.findViewById(R.id.cd_txtDate);
		holder.txtTime = (TextView) view.findViewById(R.id.cd_txtTime);
		
		view.setTag(holder);//绑定ViewHolder对象
		
		return view;
	}
	
	public final class Holder {
		TextView txtType;// 通话类型
		TextView txtDate;// 日期
		TextView txtTime;// 时间
	}
}
