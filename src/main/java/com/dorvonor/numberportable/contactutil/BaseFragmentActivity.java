package com.dorvonor.numberportable.contactutil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 由一个布局和其中一个放 Fragment 的容器组成的页面。子类在 onBaseFragmentActivityCreate 里给出布局、容器 id 和第一个
 * Fragment；pushFragment 切换容器里显示的 Fragment，已放入过的 Fragment 只是隐藏，切回时保留状态。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/** 页面的初始化信息 */
	public static class InitBean {
		public String[] modelNames;
		public Fragment modelFirstFragment;
		public int containViewLayout;
		public int fragmentViewLayout;
		/** 进入时选中的联系人 id */
		public int position;
		/** 进入时列表滚动到的位置 */
		public int mPosition;
	}

	private InitBean initBean;
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private Fragment currFragment;

	public abstract InitBean onBaseFragmentActivityCreate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 第一个 Fragment 总是新建的（子类也留着它的引用），不恢复系统保存的 Fragment，免得叠在一起
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		initBean = onBaseFragmentActivityCreate();
		setContentView(initBean.containViewLayout);
		if (initBean.modelFirstFragment != null) {
			pushFragment(initBean.modelFirstFragment);
		}
	}

	/** 在容器里显示 fragment，其余已放入的隐藏 */
	public void pushFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			if (f != fragment) {
				ft.hide(f);
			}
		}
		if (fragments.contains(fragment)) {
			ft.show(fragment);
		} else {
			fragments.add(fragment);
			ft.add(initBean.fragmentViewLayout, fragment);
		}
		currFragment = fragment;
		ft.commitAllowingStateLoss();
	}

	/** 已放入过的、该类的 Fragment，没有时为 null */
	public Fragment findFragment(Class<? extends Fragment> cls) {
		for (Fragment f : fragments) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	public Fragment getCurrFragment() {
		return currFragment;
	}

	/** 放开所有 Fragment 的引用 */
	public void clean() {
		fragments.clear();
		currFragment = null;
	}
}
