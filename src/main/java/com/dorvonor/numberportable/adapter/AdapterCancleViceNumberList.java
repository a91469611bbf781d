/*
 * Lists the vice numbers returned by ViceNumberProvider.getViceNumbers with argument 1, showing
 * each one's stored name and number beside a cancel button. A tap only sends the row's number to
 * the supplied Handler as a message with what set to CANCLE_VICENUMBER_SUCCESSFULL, leaving the
 * work to whoever owns the handler. notfyDataChange reloads the list and redraws.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;

import java.util.ArrayList;

public class AdapterCancleViceNumberList extends BaseAdapter
{
	private Context context;
	private Handler handler;
	private ArrayList<ViceNumberInfo> m_viceNumberList;

	/**
	 * Message code posted when a cancel button is tapped, before anything has been cancelled.
	 */
	public static final int CANCLE_VICENUMBER_SUCCESSFULL = 1;

	public AdapterCancleViceNumberList(Context m_context, Handler m_handler)
	{
		this.handler = m_handler;
		context = m_context;
		ArrayList<ViceNumberInfo> m_viceNumberList = ViceNumberProvider.getViceNumbers(m_context, 1);
		this.m_viceNumberList = m_viceNumberList;

	}

	/**
	 * Fetches a new list from the provider rather than editing the old one, then redraws.
	 */
	public void notfyDataChange()
	{
		ArrayList<ViceNumberInfo> m_viceNumberList = ViceNumberProvider.getViceNumbers(context, 1);
		this.m_viceNumberList = m_viceNumberList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return m_viceNumberList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_viceNumberList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Child views are looked up on every bind, since no holder is cached.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cancle_vice_number, null);
		}

		ViceNumberInfo viceNumberInfo = m_viceNumberList.get(position);
		TextView tvNickName = (TextView) convertView.findViewById(R.id.cancleviceName);
		tvNickName.setText(NumberNameProvider.queryNameByNumber(context, viceNumberInfo.Number, viceNumberInfo.NickName));

		TextView tvNumber = (TextView) convertView.findViewById(R.id.cancleviceNumber);
		tvNumber.setText(viceNumberInfo.Number);

		Button btn_cancle_Vice_Number = (Button) convertView.findViewById(R.id.btn_cancle_vice);
		btn_cancle_Vice_Number.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The number is read at tap time by position, so it comes from whichever list is
				// current then.
				String number = m_viceNumberList.get(position).Number;
				Message msg = new Message();
				msg.obj = number;
				msg.what = CANCLE_VICENUMBER_SUCCESSFULL;
				handler.sendMessage(msg);
			}
		});
		return convertView;

	}
}
