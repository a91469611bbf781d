/*
 * Lists the vice numbers from ViceNumberProvider, leaving out those whose CallingID is "0", and
 * opens ActivityModifyViceNumName for the tapped one. The list and adapter are rebuilt in every
 * onResume, so edits made on the next screen show when the user comes back. Taps are resolved by
 * position in the same list the adapter was built from.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvonor.numberportable.Adapter.AllViceNumNameAdapter;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;

import java.util.ArrayList;

/**
 * 号码昵称设置
 */
public class ActivityNumberName extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	AllViceNumNameAdapter adapter;
	/**
	 * onItemClick indexes this by position, so it must stay the list the current adapter holds.
	 */
	ArrayList<ViceNumberInfo> viceNumberInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vicenum_list_activity);
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.viceNumberListView);
	}

	@Override
	protected void onResume() {
		// Must run before the adapter is created, because the adapter is given the freshly built
		// list.
		getAllViceNumber();

		adapter = new AllViceNumNameAdapter(this, viceNumberInfos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		super.onResume();
	}

	private void getAllViceNumber() {
		viceNumberInfos = new ArrayList<ViceNumberInfo>();
		ArrayList<ViceNumberInfo> allNumbers = ViceNumberProvider.getViceNumbers(this,-2);
		for (ViceNumberInfo viceNumberInfo : allNumbers) {
			// The constant comes first in equals, so an entry with a null CallingID is kept
			// instead of throwing.
			if (!"0".equals(viceNumberInfo.CallingID)) {
				viceNumberInfos.add(viceNumberInfo);
			}
		}
	}

	@SuppressWarnings("unused")
	private ArrayList<ViceNumberInfo> getAllViceNum() {
		ArrayList<ViceNumberInfo> allViceNumberInfos = new ArrayList<ViceNumberInfo>();
		for (int i = 1; i < 4; i++) {
			ViceNumberInfo viceNumberInfo = new ViceNumberInfo();
			viceNumberInfo.Number = "00000" + i;
			viceNumberInfo.CallingID = i + "";
			viceNumberInfo.NickName = "号码" + i;
			allViceNumberInfos.add(viceNumberInfo);
		}
		return allViceNumberInfos;
	}

	/**
	 * 返回
	 *
	 * @param view
	 *            监听到的View
	 */
	public void goBack(View view) {
		this.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ActivityModifyViceNumName.class);
		// The ViceNumberInfo object itself is sent as the viceNumber extra, which requires the
		// class to be Serializable or Parcelable.
		intent.putExtra("viceNumber", viceNumberInfos.get(position));
		startActivity(intent);
	}

}
