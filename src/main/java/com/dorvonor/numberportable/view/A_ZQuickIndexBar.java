/*
 * Provides a touchable column of index labels, one TextView per TableRow, that reports which label
 * is under the finger and can highlight a chosen label. Each label's screen top and bottom are
 * cached in azlist, built on the first touch while empty and rebuilt by every LoadTask. Down and
 * move events match the touch to a row, call the registered listener with that row's text, and
 * tint the bar until the finger lifts. setFocusItem cancels any running LoadTask and starts a new
 * one to move the highlight.
 */
package com.dorvonor.numberportable.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class A_ZQuickIndexBar extends TableLayout {
	private static final String azString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	OnQuickIndexSelectedListener quickIndexListener;
	Map<String, QuickIndexItem> azlist = new HashMap<String, QuickIndexItem>();
	int lastY = 0;
	public boolean isTouch = false;
	/**
	 * Holds at most one label, since each add follows a pass that removes the one recorded before.
	 */
	private List<String> selectedList = new ArrayList<String>();
	private LoadTask task;

	private class LoadTask extends AsyncTask<String, Integer, Void> {
		String s = "#";

		@Override
		protected Void doInBackground(String... params) {
			s = params[0];
			int tablerowCount = getChildCount();
			for (int i = 0; i < tablerowCount; i++) {
				TableRow row = (TableRow) getChildAt(i);
				TextView view = (TextView) row.getChildAt(0);
				QuickIndexItem point = new QuickIndexItem();
				Rect mRectSrc = new Rect();
				row.getGlobalVisibleRect(mRectSrc);
				point.x = mRectSrc.left;
				point.ytop = mRectSrc.top;
				point.ybottom = mRectSrc.bottom;
				point.txt = view.getText().toString();
				point.view = view;
				azlist.put(point.txt, point);
			}
			publishProgress(0);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			if (!this.isCancelled()) {

				// '#' is not among the letters, so this branch runs exactly when s is '#'; a row
				// labelled '#' must exist, as it is read without a null check here and below.
				if (A_ZQuickIndexBar.azString.indexOf(s) == -1 && s.equals("#")) {
					azlist.get("#").view.setBackgroundResource(R.drawable.contact_num_bg);

				} else {
					QuickIndexItem qi = azlist.get(s);
					if (qi != null) {
						azlist.get("#").view.setBackgroundColor(0);
						azlist.get("#").view.setGravity(Gravity.CENTER);
						// 把选中的背景信息去除
						for (int i = 0; i < selectedList.size(); i++) {
							QuickIndexItem qi2 = azlist.get(selectedList.get(i) == null ? "" : selectedList.get(i));
							if (qi2 != null) {
								azlist.get(selectedList.get(i) == null ? "" : selectedList.get(i)).view.setBackgroundColor(0);
								azlist.get(selectedList.get(i) == null ? "" : selectedList.get(i)).view.setGravity(Gravity.CENTER);
							}
							selectedList.remove(i);
						}
						azlist.get(s).view.setBackgroundResource(R.drawable.contact_num_bg);

						// 设置选中的背景
						selectedList.add(s);
					}
				}

				super.onProgressUpdate(values);
			}
		}
	}

	/**
	 * Color.TRANSPARENT is 0, and resource id 0 removes the background.
	 */
	public A_ZQuickIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundResource(Color.TRANSPARENT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (azlist != null && azlist.size() == 0) {
			int tablerowCount = this.getChildCount();
			for (int i = 0; i < tablerowCount; i++) {
				TableRow row = (TableRow) this.getChildAt(i);
				TextView view = (TextView) row.getChildAt(0);
				QuickIndexItem point = new QuickIndexItem();
				Rect mRectSrc = new Rect();
				row.getGlobalVisibleRect(mRectSrc);
				point.x = mRectSrc.left;
				point.ytop = mRectSrc.top;
				point.ybottom = mRectSrc.bottom;
				point.txt = view.getText().toString();
				point.view = view;
				azlist.put(point.txt, point);
			}
		}
		int eventY = (int) event.getY();

		// Event y is relative to this view, so adding the bar's global top makes it comparable
		// with the cached screen bounds: a top of 300 and a touch at 45 give 345, which matches a
		// row spanning 330 to 360.
		Rect mRect = new Rect();
		this.getGlobalVisibleRect(mRect);
		int messageViewHeight = mRect.top;

		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = eventY;
			for (String key : azlist.keySet()) {
				if ((eventY + messageViewHeight) >= azlist.get(key).ytop && (eventY + messageViewHeight) < azlist.get(key).ybottom) {

					// A listener must be set before touches arrive, as it is called without a null
					// check.
					quickIndexListener.onQuickIndexSelected(azlist.get(key).txt);
				}
			}
			this.setBackgroundColor(Color.GRAY);
			this.getBackground().setAlpha(50);
			return true;
		}

		else if (event.getAction() == MotionEvent.ACTION_UP) {

			this.setBackgroundResource(Color.TRANSPARENT);
		}
		return true;
	}

	public void setFocusItem(String s) {
		if (task != null) {
			task.cancel(true);
		}
		task = new LoadTask();
		task.execute(s);
	}

	/**
	 * Returning false lets children see events first; touches they don't consume come back to
	 * onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	public interface OnQuickIndexSelectedListener {
		void onQuickIndexSelected(String s);
	}

	public void setOnQuickIndexSelectedListener(OnQuickIndexSelectedListener paramOnSelectedListener) {
		quickIndexListener = paramOnSelectedListener;
	}

	public class QuickIndexItem {
		public String txt;
		public int x;
		public int ytop;
		public int ybottom;
		public TextView view;
	}

}
