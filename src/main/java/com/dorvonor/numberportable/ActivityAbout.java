package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.util.VersionCheck;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于：显示当前版本，检查新版本，意见反馈。
 */
public class ActivityAbout extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_about);
		TextView version = (TextView) findViewById(R.id.about_version_number);
		try {
			version.setText(getString(R.string.about_version,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((ImageButton) findViewById(R.id.about_title_back)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.about_checkVersion)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.about_advice)).setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_title_back:
			finish();
			break;
		case R.id.about_checkVersion:
			// 前台检测，显示加载框和结果
			new VersionCheck(this, null).detectVersion(false, false, true, v);
			break;
		case R.id.about_advice:
			startActivity(new Intent(this, ActivityGiveAdvice.class));
			break;
		default:
			break;
		}
	}
}
