package com.dorvonor.numberportable.contactutil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 联系人、拦截等页面的 Fragment 基类：子类在 onBaseFragmentCreateView 里给出(可缓存的)视图；
 * 全选、取消全选、刷新列表由需要的子类实现。
 */
public abstract class BaseFragment extends Fragment {

	public abstract View onBaseFragmentCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onBaseFragmentCreateView(inflater, container, savedInstanceState);
		// 子类会缓存视图，再次创建时先从原来的父视图上取下
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/** 刷新列表 */
	public void refreshlistview() {
	}

	public void SelectAll() {
	}

	public void CancelSelectAll() {
	}

	public boolean IsAllSelected() {
		return false;
	}
}
