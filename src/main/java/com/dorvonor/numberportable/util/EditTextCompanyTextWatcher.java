package com.dorvonor.numberportable.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorvonor.numberportable.bean.contactbean.OrganizationBean;

import java.util.List;

/**
 * 单位输入框：输入的内容写回第一个单位
 */
public class EditTextCompanyTextWatcher implements TextWatcher {

	private List<OrganizationBean> target;

	public EditTextCompanyTextWatcher(List<OrganizationBean> target) {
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
		if (target.size() > 0) {
			target.get(0).company = s.toString();
		}
	}
}
