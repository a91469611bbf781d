package com.dorvonor.numberportable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dorvonor.numberportable.R;

/**
 * 滑动开关。setChecked 只改状态不通知；用户点击或拖动改变状态后才回调 OnChangedListener。
 * 当前状态由 isSelected() 读出。
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void onChanged(boolean CheckState);
	}

	private OnChangedListener listener;
	private ScrollView parentScrollView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float downX;
	private boolean moved;
	private boolean checked;

	public SlipButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	/** 拖动时不让外层 ScrollView 抢走触摸事件 */
	public void setParentScrollView(ScrollView scrollView) {
		parentScrollView = scrollView;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	/** 开关状态（不受父视图选中状态影响） */
	@Override
	public boolean isSelected() {
		return checked;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			moved = false;
			if (parentScrollView != null) {
				parentScrollView.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > getWidth() / 4) {
				moved = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (parentScrollView != null) {
				parentScrollView.requestDisallowInterceptTouchEvent(false);
			}
			boolean newState;
			if (moved) {
				// 拖动：向右为开，向左为关
				newState = event.getX() > downX;
			} else {
				newState = !isSelected();
			}
			if (newState != isSelected()) {
				setChecked(newState);
				if (listener != null) {
					listener.onChanged(newState);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (parentScrollView != null) {
				parentScrollView.requestDisallowInterceptTouchEvent(false);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// 无障碍点击等同一次点击切换
		super.performClick();
		setChecked(!isSelected());
		if (listener != null) {
			listener.onChanged(isSelected());
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(getResources().getColor(isSelected() ? R.color.slip_on : R.color.slip_off));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(getResources().getColor(R.color.slip_knob));
		float cx = isSelected() ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, paint);
	}
}
