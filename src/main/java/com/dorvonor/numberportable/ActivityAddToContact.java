package com.dorvonor.numberportable;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorvonor.numberportable.contactutil.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 添加到已有联系人：从联系人列表选一个联系人，带着号码（或邮箱）进入联系人编辑
 */
public class ActivityAddToContact extends BaseFragmentActivity {
	/** 联系人列表的分组，"0" 为全部联系人 */
	String groupId = "0";
	String number = "";
	String email = "";

	@Override
	public InitBean onBaseFragmentActivityCreate() {
		InitBean initBean = new InitBean();
		initBean.modelNames = new String[] { "model2" };
		initBean.modelFirstFragment = new FragmentBatchDel();
		initBean.containViewLayout = R.layout.layout_add_to_contact;
		initBean.fragmentViewLayout = R.id.batchContent;
		return initBean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The fragment reads these in onAttach, so they are set before super.onCreate.
		if (getIntent().getStringExtra("number") != null) {
			number = getIntent().getStringExtra("number");
		}
		if (getIntent().getStringExtra("email") != null) {
			email = getIntent().getStringExtra("email");
		}
		super.onCreate(savedInstanceState);
		((Button) findViewById(R.id.btn_goback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
