package com.dorvonor.numberportable;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 拦截-设置-陌生人拦截模式：0 黑名单及广告，1 仅黑名单，2 非通讯录，3 非白名单，4 全部。
 * 点选即保存并返回。
 */
public class ActivityInterceptMode extends Activity implements View.OnClickListener {

	private ListView lv_mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intercept_mode);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		lv_mode = (ListView) findViewById(R.id.lv_mode);
		final int mode = GuideProvider.getInterceptMode(this);
		lv_mode.setAdapter(new ArrayAdapter<String>(this, R.layout.item_intercept_mode, R.id.tv_item,
				getResources().getStringArray(R.array.intercept_mode)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((RadioButton) view.findViewById(R.id.radioButtonCheck)).setChecked(position == mode);
				return view;
			}
		});
		lv_mode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GuideProvider.saveInterceptMode(ActivityInterceptMode.this, position);
				finish();
			}
		});
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_go_back) {
			finish();
		}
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
