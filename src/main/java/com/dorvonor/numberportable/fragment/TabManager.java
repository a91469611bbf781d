package com.dorvonor.numberportable.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * 用 TabHost 切换子 Fragment：每个标签对应一个 Fragment（以标签 tag 加到 containerId 中），
 * 切换时分离旧的、附加新的。布局里需有 android:id/tabhost、android:id/tabs、android:id/tabcontent。
 */
public class TabManager implements TabHost.OnTabChangeListener {

	private final Context mContext;
	private final FragmentManager mManager;
	private final int mContainerId;
	private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
	private TabHost mTabHost;
	private TabInfo mLastTab;

	static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabManager(Context context, FragmentManager manager, int containerId) {
		mContext = context;
		mManager = manager;
		mContainerId = containerId;
	}

	/** 视图重建时重新取得 TabHost */
	public TabHost handleCreateView(View root) {
		mTabHost = (TabHost) root.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.setOnTabChangedListener(this);
		mLastTab = null;
		return mTabHost;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);
		// 已有的 Fragment（状态恢复或视图重建）先分离，切到此标签时再附加
		info.fragment = mManager.findFragmentByTag(tag);
		if (info.fragment != null && !info.fragment.isDetached()) {
			FragmentTransaction ft = mManager.beginTransaction();
			ft.detach(info.fragment);
			ft.commit();
		}
		mTabs.put(tag, info);
		mTabHost.addTab(tabSpec);
	}

	public void handleViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	public void handleSaveInstanceState(Bundle outState) {
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = mTabs.get(tabId);
		if (mLastTab != newTab) {
			FragmentTransaction ft = mManager.beginTransaction();
			if (mLastTab != null && mLastTab.fragment != null) {
				ft.detach(mLastTab.fragment);
			}
			if (newTab != null) {
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
					ft.add(mContainerId, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}
			mLastTab = newTab;
			ft.commit();
			mManager.executePendingTransactions();
		}
	}
}
