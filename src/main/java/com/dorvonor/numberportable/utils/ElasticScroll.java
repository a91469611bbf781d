package com.dorvonor.numberportable.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvonor.numberportable.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新的 ScrollView：顶部有一个隐藏的刷新头，滚动到顶部后继续下拉超过刷新头的高度并松手，
 * 回调 OnRefreshListener.onRefresh()，调用方处理完后调用 onRefreshComplete() 收起刷新头。
 */
public class ElasticScroll extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与刷新头露出距离之比 */
	private static final int RATIO = 2;

	private LinearLayout innerLayout;
	private View headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public ElasticScroll(Context context) {
		super(context);
		init(context);
	}

	public ElasticScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		headView = LayoutInflater.from(context).inflate(R.layout.elasticscroll, innerLayout, false);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		innerLayout.addView(headView);
		addView(innerLayout);
	}

	/** 设置内容视图，替换之前设置的内容（刷新头保留） */
	public void addChild(View child) {
		while (innerLayout.getChildCount() > 1) {
			innerLayout.removeViewAt(1);
		}
		innerLayout.addView(child, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** 刷新完成，收起刷新头 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.elastic_last_updated,
				new SimpleDateFormat("HH:mm").format(new Date())));
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getScrollY() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getScrollY() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					int pulled = (int) (ev.getY() - startY) / RATIO;
					if (pulled > 0) {
						state = pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						headView.setPadding(0, pulled - headHeight, 0, 0);
						tipsTextView.setText(state == RELEASE_TO_REFRESH
								? R.string.elastic_release : R.string.elastic_pull);
						return true;
					}
					state = DONE;
					changeHeaderView();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					refreshListener.onRefresh();
					return true;
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void changeHeaderView() {
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.elastic_refreshing);
		} else {
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.elastic_pull);
		}
	}
}
