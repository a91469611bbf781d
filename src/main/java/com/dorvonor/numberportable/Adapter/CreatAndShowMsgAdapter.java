package com.dorvonor.numberportable.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.UtilDate;

import java.util.ArrayList;

/**
 * 会话页的短信列表。每行是同一时间同一类型的短信(群发时一行对应多个收件人)，
 * 列依次为 _id,thread_id,address,body,date,type,status,sms_ids,addresses,types,max_type；
 * 分组列的名字随查询方式不同，故按位置读取。收到的短信靠左，其余靠右并显示状态。
 */
public class CreatAndShowMsgAdapter extends CursorAdapter {

	private boolean isGroup;
	private Handler handler;
	/** 编辑状态下显示勾选框，idList 为勾选的短信 _id */
	private boolean edit = false;
	private ArrayList<String> idList = new ArrayList<String>();

	public CreatAndShowMsgAdapter(Context context, Cursor c, boolean isGroup, Handler handler, int threadId,
			int contactId) {
		super(context, c, true);
		this.isGroup = isGroup;
		this.handler = handler;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public ArrayList<String> getIdList() {
		return idList;
	}

	public void setIdList(ArrayList<String> idList) {
		this.idList = idList;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_creat_and_show_message, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final String id = cursor.getString(0);
		String address = cursor.getString(2);
		String body = cursor.getString(3);
		int type = cursor.getColumnCount() > 10 ? cursor.getInt(10) : cursor.getInt(5);

		((TextView) view.findViewById(R.id.tv_msg_time)).setText(UtilDate.getDate(System.currentTimeMillis(),
				cursor.getLong(4)));
		View inbox = view.findViewById(R.id.layout_msg_content_inbox);
		View send = view.findViewById(R.id.layout_msg_content_send);
		if (type == 1) {
			inbox.setVisibility(View.VISIBLE);
			send.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tv_msg_content_receive)).setText(body);
			TextView name = (TextView) view.findViewById(R.id.tv_msg_name1);
			if (isGroup) {
				Object[] contact = GlobalData.getContactsIdNumberMap().get(ContactUtil.getNumber(address));
				name.setText(contact != null ? contact[1].toString() : address);
				name.setVisibility(View.VISIBLE);
			} else {
				name.setVisibility(View.GONE);
			}
		} else {
			inbox.setVisibility(View.GONE);
			send.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_msg_content_send)).setText(body);
			TextView status = (TextView) view.findViewById(R.id.tv_msg_status);
			status.setText(type == 3 ? "草稿" : type == 5 ? "发送失败" : type == 4 || type == 6 ? "发送中" : "");
			status.setTextColor(context.getResources().getColor(
					type == 5 ? R.color.msg_send_failure_color : R.color.msg_status_color));
		}

		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_sms);
		cb.setVisibility(edit ? View.VISIBLE : View.GONE);
		cb.setChecked(idList.contains(id));
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!idList.remove(id)) {
					idList.add(id);
				}
				handler.sendEmptyMessage(2);
			}
		});
	}
}
