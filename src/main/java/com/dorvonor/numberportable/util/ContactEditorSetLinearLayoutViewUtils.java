package com.dorvonor.numberportable.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.dailog.DialogFactory;

import java.util.ArrayList;

/**
 * 联系人编辑界面里一组可增删的行(电话、邮箱、IM、地址、网址)的共同部分：每个 bean 一行；删除一行时把已保存过的
 * 数据行 id 记进 delList。
 */
abstract class ContactEditorSetLinearLayoutViewUtils<T> {

	protected Activity activity;
	protected LinearLayout linearLayout;
	protected ArrayList<T> list;
	protected ArrayList<String> delList;

	ContactEditorSetLinearLayoutViewUtils(Activity activity, LinearLayout linearLayout, ArrayList<T> list,
			ArrayList<String> delList) {
		this.activity = activity;
		this.linearLayout = linearLayout;
		this.list = list;
		this.delList = delList;
	}

	/** 按 list 重建所有行 */
	public void setLinearLayoutView() {
		linearLayout.removeAllViews();
		for (T bean : list) {
			linearLayout.addView(createRow(bean));
		}
	}

	/** 加一个空行 */
	public void addLinearLayoutView() {
		add(newBean());
	}

	protected void add(T bean) {
		list.add(bean);
		linearLayout.addView(createRow(bean));
	}

	protected View inflate(int layout) {
		return LayoutInflater.from(activity).inflate(layout, linearLayout, false);
	}

	/** 删掉一行；id 不为空(已保存过)时记进 delList */
	protected void remove(T bean, View row, String id) {
		if (id != null && id.length() > 0) {
			delList.add(id);
		}
		list.remove(bean);
		linearLayout.removeView(row);
	}

	protected abstract T newBean();

	protected abstract View createRow(T bean);

	/** 输入框内容改变时回写 bean */
	protected interface Setter {
		void set(String value);
	}

	protected static void bindEdit(EditText edit, String value, final Setter setter) {
		edit.setText(value);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setter.set(s.toString());
			}
		});
	}

	/** 点击类型时弹出 types 让用户选，选中的下标交给 chosen */
	protected interface TypeChosen {
		void chosen(int index, String type);
	}

	protected void bindType(final TextView view, String title, final String[] types, final TypeChosen chosen) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogFactory dialog = new DialogFactory();
				dialog.getListViewDialog(activity, title, types, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
						dialog.dismissDialog();
						view.setText(types[position]);
						chosen.chosen(position, types[position]);
					}
				});
			}
		});
	}
}
