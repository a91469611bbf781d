package com.dorvonor.numberportable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.numberportable.R;

/**
 * 可从四个方向拉出的抽屉：一个把手（handle）和一块内容（content），两者由属性给出 id。
 * direction：0 从上往下、1 从下往上、2 从左往右、3 从右往左。点把手开合。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public static final int DIRECTION_TOP_TO_BOTTOM = 0;
	public static final int DIRECTION_BOTTOM_TO_TOP = 1;
	public static final int DIRECTION_LEFT_TO_RIGHT = 2;
	public static final int DIRECTION_RIGHT_TO_LEFT = 3;

	private static final long ANIMATION_MS = 250;
	private static final long FRAME_MS = 16;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private final int handleId;
	private final int contentId;
	private final int direction;
	private final int bottomOffset;
	private final int topOffset;
	private final boolean allowSingleTap;
	private final boolean animateOnClick;

	private View handle;
	private View content;
	private boolean expanded;
	/** 0 收起 … 1 展开，动画中的位置 */
	private float fraction;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, DIRECTION_BOTTOM_TO_TOP);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		bottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		topOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		allowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		animateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		if (handleId == 0 || contentId == 0) {
			throw new IllegalArgumentException("MultiDirectionSlidingDrawer needs handle and content");
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!allowSingleTap) {
					return;
				}
				if (animateOnClick) {
					animateToggle();
				} else {
					toggle();
				}
			}
		});
	}

	private boolean vertical() {
		return direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_BOTTOM_TO_TOP;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		if (vertical()) {
			int h = Math.max(0, height - handle.getMeasuredHeight() - topOffset);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		} else {
			int w = Math.max(0, width - handle.getMeasuredWidth() - topOffset);
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int hw = handle.getMeasuredWidth();
		int hh = handle.getMeasuredHeight();
		int cw = content.getMeasuredWidth();
		int ch = content.getMeasuredHeight();
		switch (direction) {
		case DIRECTION_TOP_TO_BOTTOM: {
			int shown = (int) (ch * fraction) - bottomOffset;
			content.layout(0, shown - ch, cw, shown);
			int hl = (width - hw) / 2;
			handle.layout(hl, shown, hl + hw, shown + hh);
			break;
		}
		case DIRECTION_BOTTOM_TO_TOP: {
			int top = height - hh - (int) (ch * fraction) + bottomOffset;
			int hl = (width - hw) / 2;
			handle.layout(hl, top, hl + hw, top + hh);
			content.layout(0, top + hh, cw, top + hh + ch);
			break;
		}
		case DIRECTION_LEFT_TO_RIGHT: {
			int shown = (int) (cw * fraction) - bottomOffset;
			content.layout(shown - cw, 0, shown, ch);
			int ht = (height - hh) / 2;
			handle.layout(shown, ht, shown + hw, ht + hh);
			break;
		}
		default: {
			int left = width - hw - (int) (cw * fraction) + bottomOffset;
			int ht = (height - hh) / 2;
			handle.layout(left, ht, left + hw, ht + hh);
			content.layout(left + hw, 0, left + hw + cw, ch);
			break;
		}
		}
		content.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
	}

	public boolean isOpened() {
		return expanded;
	}

	private void open() {
		handler.removeCallbacksAndMessages(null);
		setState(true);
	}

	private void close() {
		handler.removeCallbacksAndMessages(null);
		setState(false);
	}

	private void toggle() {
		if (expanded) {
			close();
		} else {
			open();
		}
	}

	private void animateToggle() {
		if (expanded) {
			animateClose();
		} else {
			animateOpen();
		}
	}

	public void animateOpen() {
		animateTo(true);
	}

	public void animateClose() {
		animateTo(false);
	}

	private void animateTo(final boolean open) {
		handler.removeCallbacksAndMessages(null);
		final float from = fraction;
		final long start = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ANIMATION_MS);
				float target = open ? 1f : 0f;
				if (t >= 1f) {
					setState(open);
					return;
				}
				fraction = from + (target - from) * t;
				requestLayout();
				handler.postDelayed(this, FRAME_MS);
			}
		});
	}

	private void setState(boolean open) {
		fraction = open ? 1f : 0f;
		boolean changed = expanded != open;
		expanded = open;
		requestLayout();
		invalidate();
		if (open && openListener != null) {
			openListener.onDrawerOpened();
		} else if (!open && changed && closeListener != null) {
			closeListener.onDrawerClosed();
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}
}
