package com.dorvonor.numberportable.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 拦截界面的三页：垃圾短信、骚扰电话、黑白名单
 */
public class SMSInterceptionAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;

	public SMSInterceptionAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
