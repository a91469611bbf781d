package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvonor.numberportable.database.DBTableUmengMsg.MessageColums;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 一条友盟推送消息：标题、内容，带链接时在下方网页中打开；未读的打开后记为已读。
 * 从通知或 ActivityUmengList 进入，参数 msg_id、url、title、isread、content。
 */
public class ActivityUmengMessage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_message);
		findViewById(R.id.umengback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		String msgId = intent.getStringExtra("msg_id");
		String url = intent.getStringExtra("url");
		((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_msg_content)).setText(intent.getStringExtra("content"));
		WebView webView = (WebView) findViewById(R.id.webView);
		// 没有链接的消息入库时记为"无"
		if (TextUtils.isEmpty(url) || "无".equals(url)) {
			webView.setVisibility(View.GONE);
		} else {
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		}
		if ("NO".equals(intent.getStringExtra("isread"))) {
			ContentValues values = new ContentValues();
			values.put(MessageColums.ISREAD, "YES");
			getContentResolver().update(MessageColums.UMENG_MSG_URI, values, MessageColums.MSGUU + "=?",
					new String[] { TextUtils.isEmpty(msgId) ? "无" : msgId });
		}
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
