/*
 * Lets the user type one number and add it to the intercept list whose type comes from the
 * "number_type" extra. Input must be non-empty and pass isRight before the database is touched.
 * The provider lookup then picks the outcome: an entry of the same type counts as success without
 * writing, an entry of the other type shows a hint and keeps the screen open, and a new number is
 * written.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityAddWhiteOrBlackNumber extends Activity implements View.OnClickListener{
	ImageView backIv;
	EditText inputEditText;
	Button addButton;
	TextView detailTextView;
	Intent intent;
	int type;
	/**
	 * Indexed 0 when type is 1 and 1 otherwise, naming the list to clear first.
	 */
	static final String[] tisp = {"先把黑名单 的人取消，然后再去添加到白名单","先把白名单 的人取消，然后再去添加到黑名单"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_white_or_black_number);
		init();
		PushAgent.getInstance(this).onAppStart();
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		inputEditText = (EditText) findViewById(R.id.editViceName);
		addButton = (Button) findViewById(R.id.add);
		backIv = (ImageView) findViewById(R.id.goBack);
		backIv.setOnClickListener(this);
		addButton.setOnClickListener(this);
		intent = getIntent();
		// Defaults to 1, the same value the list-picking screen uses for the white list.
		type = intent.getIntExtra("number_type", 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			onBackPressed();
			break;
		case R.id.add:
			String intputText = inputEditText.getText().toString();
			if (TextUtils.isEmpty(intputText)) {
				ToastUtil.showToastAtBottom(ActivityAddWhiteOrBlackNumber.this,"请输入号码");
				return;
			}
			boolean isRightNumber = isRight(intputText);
			if (!isRightNumber) {
				ToastUtil.showToastAtBottom(ActivityAddWhiteOrBlackNumber.this,"请输入正确的格式（号码1开头，长度为5-20位数字）");
				return;
			}
			InterceptProvider provider = new InterceptProvider(ActivityAddWhiteOrBlackNumber.this);
			NumberListInfo info = new NumberListInfo();
			info.number = inputEditText.getText().toString();
			info.type = type;
			// The lookup uses the number after ContactUtil.getNumber, while the typed text is what
			// gets stored.
			NumberListInfo numberInfo = provider.getNumberListByTypeAndNumber(ContactUtil.getNumber(info.number));
			if (numberInfo != null) {
				// Adding a number that is already on this list reports success and closes the
				// screen without writing again.
				if (numberInfo.type==type) {
					ToastUtil.showToastAtBottom(ActivityAddWhiteOrBlackNumber.this,"添加成功！");
					onBackPressed();
				}else{
					ToastUtil.showToastAtBottom(this,tisp[(type==1)?0:1]);
				}
			}else{
				
				provider.addInterceptNumberList(info);
				ToastUtil.showToastAtBottom(ActivityAddWhiteOrBlackNumber.this,"添加成功！");
				onBackPressed();
				
			}
			
			break;

		default:
			break;
		}
	}
	
	private boolean isRight(String intputText) {
		// Needs a leading 1 and then 4 to 19 digits, and matches() requires the whole string:
		// "13800" passes with 5 digits, "1234" fails, and "23800" fails.
		String str = "^(1){1}+(\\d){4,19}+";
		Pattern p=Pattern.compile(str);
		Matcher m = p.matcher(intputText);
		
		return m.matches();
	}

}
