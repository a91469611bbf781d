/*
 * Builds a ViewPager with one CallListView page for each entry returned by
 * ViceNumberProvider.getNumbers(context, false), and forwards dial and call-log actions to the
 * page at selectedPostion. The page-change listener keeps selectedPostion in step with the pager
 * and reports the new index to Global. It also sets viewpageTopScroll unless the host activity
 * marked the change as coming from its top bar. updatePage tears the pages down and rebuilds them,
 * resetting the position to 0.
 */
package com.dorvonor.numberportable.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvonor.numberportable.ActivityBase;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.adapter.AdapterViewPager;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.Global;

import java.util.ArrayList;
import java.util.List;

public class CallView extends RelativeLayout {
	public ViewPager vpCall;
	private Context context;
	private AdapterViewPager adapterViewPager;
	CallListView  cl;
	private RelativeLayout layoutMain;
	private AndroidApplication androidApp;
	/**
	 * Set to true by a page change that the activity did not start from its top bar; it is reset
	 * to false only in updatePage.
	 */
	public boolean viewpageTopScroll=false;
	/**
	 * Index into viewList of the visible page, written by onPageSelected; every forwarding method
	 * below casts the view at this index to CallListView.
	 */
	public int selectedPostion=0;
	
	private List<View> viewList = new ArrayList<View>();

	public CallView(Context context) {
		super(context);
	}

	public CallView(Context context, AttributeSet attrs,
			RelativeLayout layoutMain, AndroidApplication androidApp) {
		super(context, attrs);
		this.context = context;
		this.layoutMain = layoutMain;
		this.androidApp = androidApp;

		// Inflated without a parent and then attached with addView, so the pager only exists
		// inside this layout after the constructor ends.
		View viewCP = inflate(context, R.layout.view_call_page, null);

		vpCall = (ViewPager) viewCP.findViewById(R.id.vp_call);
		initViewPager();
		addView(viewCP);
	}

	private void initViewPager() {

		// Each returned entry produces exactly one page, so page i lines up with entry i; an empty
		// list yields a pager with no pages.
		List<ViceNumberInfo> vicelist = ViceNumberProvider.getNumbers(context,
				false);
		
		viewList = new ArrayList<View>();

		for (int i = 0; i < vicelist.size(); i++) {
			cl = new CallListView(context, null,
					layoutMain, androidApp,this);			
			viewList.add(cl);
		}
		Log.e("initViewPager", vicelist.size()+"*****");
		adapterViewPager = new AdapterViewPager(viewList);
		vpCall.setAdapter(adapterViewPager);
		vpCall.setOnPageChangeListener(pageChangeListener);

	}

	public void updatePage() {
		// Old page views are detached before the list is emptied, then initViewPager installs a
		// fresh adapter over new CallListView pages.
		vpCall.removeAllViews();
		viewList.clear();;
		viewpageTopScroll=false;
		selectedPostion=0;
		initViewPager();
	}

	/**
	 * 更新ViewPager中除当前页以外的其他页面的列表
	 */
	public void updateViewList() {
		// With a single page there is no other page to refresh, so nothing happens; otherwise
		// every page except the visible one re-queries its cursor.
		if (viewList.size() > 1) {
			for (int i = 0; i < viewList.size(); i++) {
				if (i != selectedPostion) {
					CallListView cl = (CallListView)viewList.get(i);
					cl.changeCursor();
				}
			}
		}
	}

	/**
	 * 切换ViewPager
	 */
	public void changePage(int position) {
		// Moves the pager only when the target differs; the resulting onPageSelected call then
		// updates selectedPostion.
		if (vpCall.getCurrentItem() != position) {
			vpCall.setCurrentItem(position);
		}
	}

	public void changeDialName() {
		CallListView cl = (CallListView)viewList.get(selectedPostion);
		cl.changeDialName();
	}
	public boolean showOrHideDial(){
		CallListView cl = (CallListView)viewList.get(selectedPostion);
		return cl.getDialVisiable();
		
	}
	
	public void showDial(boolean isNeedHideIfVisable) {
		CallListView cl = (CallListView)viewList.get(selectedPostion);
		Log.e("selectedPostion",selectedPostion+"++++");
		cl.showDial(isNeedHideIfVisable);
	}

	public void deleteCallLog(boolean b, Object object, int i) {
		CallListView cl = (CallListView)viewList.get(selectedPostion);
		cl.deleteCallLog(true, null, 0);
	}

	/* -----------------------------------------viewpage滑动时的事件---------------------------------------*/
	
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
	

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Global is told about the new index before the scroll flags and selectedPostion are
			// updated.
			Global.fireChangeToViceNumberByIndex(position);
			// A selection started from the top bar sets callTopScroll, which is consumed here
			// instead of setting viewpageTopScroll. context must be an ActivityBase or this cast
			// throws.
			if (!((ActivityBase) CallView.this.context).callTopScroll){
				viewpageTopScroll=true;
			}else{
				((ActivityBase) CallView.this.context).callTopScroll=false;
			}
			// Stored last, so the forwarding methods act on the new page only after this listener
			// has run.
			selectedPostion=position;
		}
	};

}
