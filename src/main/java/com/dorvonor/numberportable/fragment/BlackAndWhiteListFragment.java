/*
 * Hosts two tabs, holding BlackListFragment and WhiteListFragment, in a TabHost driven by a
 * TabManager built on the child fragment manager. onCreate must run first, because
 * onBaseFragmentCreateView uses that manager and the stored inflater to build the tabs. Tab state
 * is passed to the manager on save and restore. On resume or an outside refresh, the current tab's
 * flag is used as a fragment tag to find the visible child and have it reload its list.
 */
package com.dorvonor.numberportable.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.contactutil.BaseFragment;

public class BlackAndWhiteListFragment extends BaseFragment {

	private TabHost host;

	/**
	 * tabs_array and tabs_flag are parallel: index 0 is the black-list tab and index 1 the
	 * white-list tab, and the current tab index selects from both.
	 */
	private String[] tabs_array = { "黑名单", "白名单" }; // tab名字

	private String[] tabs_flag = { "blacklist", "whitelist" }; // 每个tab的flag

	private TabManager mTabManager;

	private int currentTab = 0;

	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabManager = new TabManager(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		inflater = getActivity().getLayoutInflater();
	}

	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.black_white_contact_list_layout, container, false);
		host = mTabManager.handleCreateView(view);
		mTabManager.addTab(host.newTabSpec(tabs_flag[0]).setIndicator(getTabItemView(0)),
				BlackListFragment.class, null);
		mTabManager.addTab(host.newTabSpec(tabs_flag[1]).setIndicator(getTabItemView(1)),
				WhiteListFragment.class, null);
		return view;
	}

	// 自定义view
	@SuppressLint("NewApi") private View getTabItemView(int position) {
		View view = inflater.inflate(R.layout.tab_indicator, null);

		int  sdk = Build.VERSION.SDK_INT;
		switch (position) {
		case 0:
			if(sdk<16){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.blacknumber_tab_indicator_selector));
			}else{
				view.setBackground(getResources().getDrawable(R.drawable.blacknumber_tab_indicator_selector));
			}
			break;
		case 1:
			if(sdk<16){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitenumber_tab_indicator_selector));
			}else{
				view.setBackground(getResources().getDrawable(R.drawable.whitenumber_tab_indicator_selector));
			}
			break;
		default:
			break;
		}

		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(tabs_array[position]);

		return view;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		mTabManager.handleViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mTabManager.handleSaveInstanceState(outState);

	}

	public int getCurrentTab() {
		return host.getCurrentTab();
	}

	/**
	 * Looks up a child fragment by the same flag string that was given to newTabSpec for that tab.
	 */
	public Fragment getCurrentFragment(String flag) {
		return getChildFragmentManager().findFragmentByTag(flag);
	}

	@Override
	public void refreshlistview() {
		String flag_str = tabs_flag[getCurrentTab()];
		BaseFragment fragment = (BaseFragment) getCurrentFragment(flag_str);
		fragment.refreshlistview();
	}

	@Override
	public void onResume() {
		super.onResume();
		String flag_str = tabs_flag[getCurrentTab()];
		BaseFragment fragment = (BaseFragment) getCurrentFragment(flag_str);
		fragment.refreshlistview();
	}

}
