package com.dorvonor.numberportable.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorvonor.numberportable.bean.contactbean.OrganizationBean;

import java.util.List;

/**
 * 职务输入框：输入的内容写回第一个单位的职务
 */
public class EditTextPositionTextWatcher implements TextWatcher {

	private List<OrganizationBean> target;

	public EditTextPositionTextWatcher(List<OrganizationBean> target) {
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
			target.get(0).title = s.toString();
		}
	}
}
