package com.dorvonor.numberportable.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorvonor.numberportable.bean.contactbean.NameBean;

/**
 * 姓名输入框：输入的内容写回姓名
 */
public class EditTextNameTextWatcher implements TextWatcher {

	private NameBean target;

	public EditTextNameTextWatcher(NameBean target) {
		this.target = target;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		target.firstName = s.toString();
	}
}
