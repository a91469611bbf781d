/*
 * Shows a three-page swipeable introduction and closes it when the user keeps swiping left on the
 * last page. initView puts three inflated pages into a ViewPager. A touch listener records the
 * drag direction in isRight, and the page-change listener combines it with the current page to
 * decide when to finish. The touch listener returns false, so the ViewPager still performs the
 * swipe itself.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.dorvonor.numberportable.adapter.AdapterViewPager;

import java.util.ArrayList;
import java.util.List;

public class ActivityNumMgrHelp extends Activity {

	ViewPager vpIntroduce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_nummgr_help);
		ActivityBase.listActivity.add(this);
		initView();
	}

	private void initView() {
		List<View> viewlist = new ArrayList<View>();
		LayoutInflater lInflater = getLayoutInflater();
		View v1 = lInflater.inflate(R.layout.layout_introduce_1, null);
		View v2 = lInflater.inflate(R.layout.layout_introduce_2, null);
		View v3 = lInflater.inflate(R.layout.layout_introduce_3, null);
		viewlist.add(v1);
		viewlist.add(v2);
		viewlist.add(v3);
		vpIntroduce = (ViewPager) findViewById(R.id.nummgr_help);
		AdapterViewPager adapterViewPager = new AdapterViewPager(
				viewlist);
		vpIntroduce.setAdapter(adapterViewPager);
		vpIntroduce.setOnPageChangeListener(pagechangeListener);
		vpIntroduce.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// isRight is reset to 1 on every touch event, including ACTION_UP. On a move it
				// becomes 2 when the finger is more than 100 px left of the down point, or 0 when
				// it is more than 100 px right. For example, down at x=400 and a move to x=250 is
				// 150 px left, so isRight becomes 2.
				isRight = 1;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getX();
					Log.e("action", "startX:" + startX);
					break;
				case MotionEvent.ACTION_MOVE:
					endX = (int) event.getX();
					Log.e("action", "endX:" + endX);
					if (endX - startX < 0 && startX - endX > 100)
						isRight = 2;
					else if (endX - startX > 0 && (endX - startX) > 100)
						isRight = 0;
					break;
				}
				return false;
			}
		});

	}

	private int startX;
	private int endX;
	/**
	 * 2 means a leftward drag over 100 px, 0 a rightward one, and 1 neither.
	 */
	int isRight = 1;
	ViewPager.OnPageChangeListener pagechangeListener = new ViewPager.OnPageChangeListener() {

		int selected = 0;
		boolean change = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 在最后一页继续向左滑动时关闭引导
			if (selected == 2 && arg0 == 2 && arg2 == 0 && isRight == 2) {

				// Closing needs two such callbacks: each with the last page (index 2) selected,
				// zero pixel offset and a leftward drag. The first sets change and the second
				// finishes. change is never cleared, so any later matching callback finishes the
				// screen.
				if (change) {
					finish();
				}
				change = true;
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			// Records the page index so that onPageScrolled can tell when the last page is
			// showing.
			selected = arg0;
		}
	};
}
