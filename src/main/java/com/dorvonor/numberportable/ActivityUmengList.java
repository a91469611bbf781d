package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.database.DBTableUmengMsg.MessageColums;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 设置-活动消息：友盟推送来的消息列表，最新在前，未读的带标记；点击打开 ActivityUmengMessage
 */
public class ActivityUmengList extends Activity {

	private ListView listView;
	private View nullmsg;
	private CursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_message);
		listView = (ListView) findViewById(R.id.listview);
		nullmsg = findViewById(R.id.nullmsg);
		findViewById(R.id.umengback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new CursorAdapter(this, null, false) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.active_message_item, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				((TextView) view.findViewById(R.id.tv_title)).setText(
						cursor.getString(cursor.getColumnIndex(MessageColums.TITLE)));
				((TextView) view.findViewById(R.id.tv_msg_content)).setText(
						cursor.getString(cursor.getColumnIndex(MessageColums.CONTENT)));
				boolean unread = "NO".equals(cursor.getString(cursor.getColumnIndex(MessageColums.ISREAD)));
				view.findViewById(R.id.imgNewMessage).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = (Cursor) adapter.getItem(position);
				Intent intent = new Intent(ActivityUmengList.this, ActivityUmengMessage.class);
				intent.putExtra("msg_id", c.getString(c.getColumnIndex(MessageColums.MSGUU)));
				intent.putExtra("url", c.getString(c.getColumnIndex(MessageColums.MSGURL)));
				intent.putExtra("title", c.getString(c.getColumnIndex(MessageColums.TITLE)));
				intent.putExtra("isread", c.getString(c.getColumnIndex(MessageColums.ISREAD)));
				intent.putExtra("content", c.getString(c.getColumnIndex(MessageColums.CONTENT)));
				startActivity(intent);
			}
		});
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从消息页返回时已读状态可能变化
		Cursor cursor = getContentResolver().query(MessageColums.UMENG_MSG_URI, null, null, null,
				MessageColums._ID + " desc");
		adapter.changeCursor(cursor);
		boolean empty = cursor == null || cursor.getCount() == 0;
		nullmsg.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.changeCursor(null);
	}
}
