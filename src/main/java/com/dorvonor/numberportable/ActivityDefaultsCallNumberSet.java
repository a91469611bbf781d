/*
 * Shows a contact's phone numbers together with the line chosen for calling each one, and writes
 * those choices to the FuHao database when the user leaves. initIntent takes the contact id, name,
 * number and row list from the intent. With no list, it builds a single row for the number, seeded
 * from any stored record. Choices made in another screen come back through onActivityResult and
 * are written into the matching row. Both the on-screen back button and the hardware back key call
 * save, which compares each row's current choice with the stored one to insert, update or delete,
 * then returns the list with result code 999.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.DefaultCallNumberSetPhoneAdapter;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 默认尾号
 */
public class ActivityDefaultsCallNumberSet extends Activity implements View.OnClickListener {
	ArrayList<HashMap<String, String>> phoneList;
	DefaultCallNumberSetPhoneAdapter adapter;
	ListView listViewPhone;
	Button buttonBack, buttonSave;
	TextView textViewTop;
	String firstName, number;
	/**
	 * Defaults to 0 when the extra is missing, and is stored as text on every inserted or updated
	 * record.
	 */
	Long contactId;
	/**
	 * The result code the selection screen must use for onActivityResult to apply its choice.
	 */
	public static final int RESULT_DEFAULTSCALLNUMBERSETTYPE = 111;

	String[] datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_defaults_call_number_set);
		init();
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

	private void initIntent() {
		Intent intent=getIntent();
		contactId=intent.getLongExtra("contactId",0);
		firstName=intent.getStringExtra("firstName");
		number=intent.getStringExtra("number");
		// Each row is a map with string keys. callSimId is the current choice and tempCallSimId is
		// the one already stored, and save compares the two.
		phoneList=(ArrayList<HashMap<String, String>>) intent.getSerializableExtra("phoneList");
		if(phoneList==null){
			FuHaoDBContentResolver resolver=new FuHaoDBContentResolver(this);
			// Only the first matching record is used. With no match, the row shows the
			// call_before_selection text and has no callSimId.
			ArrayList<FuHaoBean> fuHaoBeans=(ArrayList<FuHaoBean>) resolver.queryFuHaoByContactNumber(number);
			boolean contain=fuHaoBeans.size()>0;
			HashMap<String, String> map=new HashMap<>();
			map.put("id", "");
			map.put("typeId", "0");
			map.put("phoneType",getResources().getStringArray(R.array.contact_phone_type)[0]);
			map.put("number",number);
			map.put("affiliation", "");
			map.put("callSim", getResources().getString(R.string.call_before_selection));
			if (contain){
				// tempCallSimId and callSimId both start at the stored id, so save leaves an
				// unchanged row alone.
				map.put("tempCallSimId", fuHaoBeans.get(0).getCallingId());
				map.put("callSim", fuHaoBeans.get(0).getFuHaoName());
				map.put("callSimId", fuHaoBeans.get(0).getCallingId());
				map.put("callSimNumber", fuHaoBeans.get(0).getFuHaoNumber());
			}
			phoneList=new ArrayList<>();
			phoneList.add(map);
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("WrongViewCast")
	private void initUi() {
		listViewPhone = (ListView) findViewById(R.id.listViewPhone);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		textViewTop = (TextView) findViewById(R.id.textViewTop);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		// The save button is hidden, so saving happens only through the two back paths.
		buttonSave.setVisibility(View.GONE);
		adapter = new DefaultCallNumberSetPhoneAdapter(phoneList, this, firstName);
		listViewPhone.setAdapter(adapter);
		textViewTop.setText(R.string.defaults_call_number);
		buttonBack.setOnClickListener(this);
		buttonSave.setOnClickListener(this);
	}
	private void init() {
		initIntent();
		initUi();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getDefaultsCallNumberSetTypeResult(resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 取得默认呼出号码值
	 * 
	 * @param resultCode
	 * @param data
	 */
	private void getDefaultsCallNumberSetTypeResult(int resultCode, Intent data) {
		if (resultCode == RESULT_DEFAULTSCALLNUMBERSETTYPE && data != null) {
			// index names the row in phoneList that the selection screen edited. With -1 no row is
			// changed and the list is only refreshed.
			int index = data.getIntExtra("index", -1);
			HashMap<String, String> map = (HashMap<String, String>) data
					.getSerializableExtra("map");
			if (index > -1) {
				// 把运营商选择 放在map里面
				phoneList.get(index).put("callSimId", map.get("callSimId"));
				phoneList.get(index).put("callSim", map.get("callSim"));
				phoneList.get(index).put("callSimNumber",
						map.get("callSimNumber"));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			// 保存一次防数据丢失 如果正常保存 则不需保存
			save();
			break;
		}
	}
	
	/**
	 * 保存默认呼出号码
	 */
	private void save() {
		/** 保存到数据库中 */
		FuHaoDBContentResolver fhresolver = new FuHaoDBContentResolver(this);
		for (int i = 0, size = phoneList.size(); i < size; i++) {
			HashMap<String, String> map = phoneList.get(i);
			// When nothing is stored for the row, a record is inserted only if a choice has been
			// picked now.
			if (TextUtils.isEmpty(map.get("tempCallSimId"))) {
				if (!TextUtils.isEmpty(map.get("callSimId"))) {
					// 插入新号码
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId + "");
					fuHaoBean.setContactName(firstName);
					fuHaoBean.setContactNumber(map.get("number"));
					fuHaoBean.setCallingId(map.get("callSimId"));
					fuHaoBean.setFuHaoName(map.get("callSim"));
					fuHaoBean.setFuHaoNumber(map.get("callSimNumber"));
					fhresolver.insert(fuHaoBean);
					// Recording the saved id in tempCallSimId stops a repeat save from inserting
					// the same record again.
					phoneList.get(i).put("tempCallSimId", map.get("callSimId"));
				}
			} else {
				// A stored choice that has since been cleared is deleted by number, for example
				// tempCallSimId "3" with an empty callSimId.
				if (TextUtils.isEmpty(map.get("callSimId"))) {
					// 删除
					fhresolver.deleteFuHao(map.get("number"));
				} else {
					// The record is updated only when the choice differs from the stored one, for
					// example tempCallSimId "3" and callSimId "5". Equal ids write nothing.
					if (!TextUtils.equals(map.get("callSimId"),
							map.get("tempCallSimId"))) {
						// 更新
						FuHaoBean fuHaoBean = new FuHaoBean();
						fuHaoBean.setContactId(contactId + "");
						fuHaoBean.setContactName(firstName);
						fuHaoBean.setContactNumber(map.get("number"));
						fuHaoBean.setCallingId(map.get("callSimId"));
						fuHaoBean.setFuHaoName(map.get("callSim"));
						fuHaoBean.setFuHaoNumber(map.get("callSimNumber"));
						fhresolver.update(fuHaoBean);
						phoneList.get(i).put("tempCallSimId", map.get("callSimId"));
					}
				}
			}
		}
		// The updated list goes back to the caller with result code 999 and isSave set to false.
		Intent intent = new Intent();
		intent.putExtra("phoneList", phoneList);
		intent.putExtra("isSave", false);
		setResult(999, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// The back key is consumed here because save() itself finishes the activity. Other keys
		// keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 保存防数据丢失 如果正常保存 则不需保存
			save();
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
}
