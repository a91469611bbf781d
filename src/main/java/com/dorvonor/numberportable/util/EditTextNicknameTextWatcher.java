package com.dorvonor.numberportable.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorvonor.numberportable.bean.contactbean.NicknameBean;

/**
 * 昵称输入框：输入的内容写回昵称
 */
public class EditTextNicknameTextWatcher implements TextWatcher {

	private NicknameBean target;

	public EditTextNicknameTextWatcher(NicknameBean target) {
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
		target.nickname = s.toString();
	}
}
