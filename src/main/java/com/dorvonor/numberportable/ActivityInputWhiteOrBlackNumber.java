/*
 * Screen where the user types a number to add to the list chosen by the caller's number_type
 * extra. On Add, the text must be non-empty and pass isRight, and then InterceptProvider is asked
 * for an existing entry. A new number is inserted with this screen's type. A number already on the
 * same list is reported as added without a second insert. A number on the other list is refused
 * with a message asking the user to remove it there first. Success closes the screen through
 * onBackPressed.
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

import java.util.regex.Pattern;

/**
 * 输入白名单或黑名单号码界面
 */
public class ActivityInputWhiteOrBlackNumber extends Activity implements
		View.OnClickListener {
	/** 返回图标 **/
	ImageView backIv;
	TextView detailTextView;
	EditText inputEditText;
	Button addButton;
	Intent intent;
	int type;

	/**
	 * onClick picks index 0 when type is 1 and index 1 for any other type.
	 */
	static final String[] tisp = { "先把黑名单 的人取消，然后再去添加到白名单","先把白名单 的人取消，然后再去添加到黑名单" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.input_white_or_black_number);
		init();
	}

	private void init() {
		inputEditText = (EditText) this.findViewById(R.id.editViceName);
		addButton = (Button) findViewById(R.id.add);
		backIv = (ImageView) this.findViewById(R.id.goBack);
		backIv.setOnClickListener(this);
		addButton.setOnClickListener(this);
		intent = this.getIntent();
		// Defaults to 1 when the launching intent carries no number_type.
		type = intent.getIntExtra("number_type", 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			this.onBackPressed();
			break;
		case R.id.add:
		    
			String intputText = inputEditText.getText().toString();
			if (TextUtils.isEmpty(intputText)) {
				ToastUtil.showToastInCenterScreen(this, "请输入号码");
				return;
			}
			boolean isRightNumber = isRight(intputText);
			if(!isRightNumber){
				ToastUtil.showToastInCenterScreen(this, "请输入正确的格式（号码1开头，长度为5-20位数字）");
				return;
			}
			
			InterceptProvider provider = new InterceptProvider(this);
			NumberListInfo info = new NumberListInfo();
			info.number = inputEditText.getText().toString();
			info.type = type;
			// The lookup uses the number after ContactUtil.getNumber, while the stored info keeps
			// the raw text as typed.
			NumberListInfo numberInfo = provider.getNumberListByTypeAndNumber(ContactUtil.getNumber(info.number));
			if (numberInfo == null) {
				provider.addNumberList(info);
				ToastUtil.showToastInCenterScreen(this, "添加成功！");
				this.onBackPressed();
			} else if (numberInfo.type == type) {
				ToastUtil.showToastInCenterScreen(this, "添加成功！");
				this.onBackPressed();
			} else {
				ToastUtil.showToastInCenterScreen(this, tisp[type == 1 ? 0 : 1]);
			}
			break;
		default:
			break;
		}
	}
	private boolean isRight(String intputText) {
		// Matches a 1 followed by 4 to 19 digits, so 5 to 20 digits in all. matches() needs the
		// whole string to fit: "13800" passes, while "1234" and "2345" fail.
		Pattern pNumber =Pattern.compile("^(1){1}+(\\d){4,19}+");
		boolean isRight = pNumber.matcher(intputText).matches();
		return isRight;
	}
}
