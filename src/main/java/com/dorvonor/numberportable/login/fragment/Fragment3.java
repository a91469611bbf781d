/*
 * Shows an agreement checkbox that gates the entry button and a text link that opens
 * ActivityAgreement. A button tap clears a stored welcome flag and reports event "100001" to both
 * trackers. It then opens ActivityMain if a main number is saved, or ActivityCheckPhoneNumber if
 * not. The static USER_CHECK mirrors the checkbox so other classes can read it.
 */
package com.dorvonor.numberportable.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityAgreement;
import com.dorvonor.numberportable.ActivityCheckPhoneNumber;
import com.dorvonor.numberportable.ActivityMain;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.umeng.analytics.MobclickAgent;

public class Fragment3 extends Fragment {
	private CheckBox mIbCheck;
	private Button mLoginBtn;
	/**
	 * Static, so the value is shared by all instances and lasts for the whole process. It starts
	 * true to match the checkbox, which is checked on creation.
	 */
	public static boolean USER_CHECK=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 创建Fragment的视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item3, container, false);
		mLoginBtn = (Button) view.findViewById(R.id.btn_gotomain);
		mIbCheck = (CheckBox) view.findViewById(R.id.ibCheck);
		// This is set before the listener is attached, so no change callback fires for the
		// starting state.
		mIbCheck.setChecked(true);
		TextView tvDeal = (TextView) view.findViewById(R.id.tvDeal);

		mIbCheck
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The button is enabled only while the box is checked, so the user cannot
						// go on without accepting.
						if (isChecked) {
							USER_CHECK = true;
							mLoginBtn.setEnabled(true);
						} else {
							USER_CHECK = false;
							mLoginBtn.setEnabled(false);
						}
					}
				});

		tvDeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivityAgreement.class);
				startActivity(intent);

			}
		});

		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number;
				// Writes false on every tap, before the routing decision.
				SettingUtil.SaveisClickButtonOfWelcome(getActivity().getApplicationContext(), false);
				number = SettingUtil.getMainNumber(getActivity().getApplicationContext());
				// 增加埋点
				BuriedPoint.getInstance();
				// The same event id goes to the in-app BuriedPoint tracker and, below, to Umeng's
				// MobclickAgent.
				BuriedPoint.goToMaidian(getActivity().getApplicationContext(),
						"100001");
	
				// 友盟记录事件
				MobclickAgent.onEvent(getActivity(), "100001");
				// A null or empty stored number, for example "", sends the user to phone-number
				// checking with from=login. Any other value goes straight to the main screen.
				if(null!=number&&!number.equals("")){
					Intent intent = new Intent();
					intent.setClass(getActivity().getApplicationContext(),
							ActivityMain.class);

					Bundle data = new Bundle();
					// Both flags are true on this path, which tells ActivityMain that this is a
					// first entry by a logged-in user.
					data.putBoolean("isFirstTime", true);
					data.putBoolean("logined", true);
					intent.putExtras(data);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity().getApplicationContext(),
							ActivityCheckPhoneNumber.class);

					Bundle data = new Bundle();
					data.putString("from", "login");

					intent.putExtras(data);
					startActivity(intent);
				}
			}
		});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
