package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;

import java.util.ArrayList;

/**
 * 黑名单列表：联系人姓名（无则号码）、号码、被拦截的短信条数
 */
public class BlackNumberAdapter extends BaseAdapter {

	private InterceptProvider provider;
	private ArrayList<NumberListInfo> blacknumberlistinfo;
	private Context context;

	public BlackNumberAdapter(InterceptProvider provider, ArrayList<NumberListInfo> list, Context context) {
		this.provider = provider;
		this.blacknumberlistinfo = list;
		this.context = context;
	}

	public ArrayList<NumberListInfo> getBlacknumberlistinfo() {
		return blacknumberlistinfo;
	}

	public void setBlacknumberlistinfo(ArrayList<NumberListInfo> list) {
		this.blacknumberlistinfo = list;
	}

	/** 通讯录里的姓名，不是联系人时返回号码本身 */
	public static String contactName(String number) {
		Object[] contact = GlobalData.getContactsIdNumberMap() == null ? null
				: GlobalData.getContactsIdNumberMap().get(ContactUtil.getNumber(number));
		return contact != null && contact[1] != null ? contact[1].toString() : number;
	}

	public String getContactName(String number) {
		return contactName(number);
	}

	/** 此号码被拦截的短信条数 */
	public Integer getSpamMessageCount(String number) {
		return provider.queryInterceptSmsWithNumber(number).size();
	}

	@Override
	public int getCount() {
		return blacknumberlistinfo == null ? 0 : blacknumberlistinfo.size();
	}

	@Override
	public Object getItem(int position) {
		return blacknumberlistinfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return blacknumberlistinfo.get(position)._id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_intercept_number, parent, false);
		}
		NumberListInfo info = blacknumberlistinfo.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getContactName(info.number));
		((TextView) convertView.findViewById(R.id.tv_number)).setText(info.number);
		TextView count = (TextView) convertView.findViewById(R.id.tv_count);
		count.setVisibility(View.VISIBLE);
		count.setText(context.getString(R.string.intercept_sms_count, getSpamMessageCount(info.number)));
		return convertView;
	}
}
