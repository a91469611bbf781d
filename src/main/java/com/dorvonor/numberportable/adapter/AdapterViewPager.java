package com.dorvonor.numberportable.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组 View 为页面的 ViewPager 适配器
 */
public class AdapterViewPager extends PagerAdapter {

	private List<View> views;

	public AdapterViewPager(List<View> views) {
		this.views = views;
	}

	/**
	 * 换成新的页面；传 null 时只刷新现有页面
	 */
	public void update(List<View> views) {
		if (views != null) {
			this.views = views;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
