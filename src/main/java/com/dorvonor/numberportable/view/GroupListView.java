package com.dorvonor.numberportable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 群发会话标题下展开的收件人列表：高度随内容，最多占到父布局给出的高度
 */
public class GroupListView extends ListView {

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE >> 2
				: MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
	}
}
