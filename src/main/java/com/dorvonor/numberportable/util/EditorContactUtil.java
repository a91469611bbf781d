package com.dorvonor.numberportable.util;

import android.app.Activity;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 联系人查看、编辑界面用到的小工具
 */
public class EditorContactUtil {

	/** 电话类型(Phone.TYPE_*)的显示名称 */
	public static CharSequence getPhoneTypeName(Context context, int type) {
		return Phone.getTypeLabel(context.getResources(), type, "");
	}

	/** 把值显示到 id 对应的文本框，并显示它所在的行 */
	public static void setValueToShow(Activity activity, int id, String value) {
		TextView tv = (TextView) activity.findViewById(id);
		if (tv == null) {
			return;
		}
		tv.setText(value);
		tv.setVisibility(View.VISIBLE);
		if (tv.getParent() instanceof View) {
			((View) tv.getParent()).setVisibility(View.VISIBLE);
		}
	}

	/** 按所有行的高度设置 ListView 的高度(放在 ScrollView 里时用) */
	public static void listViewAutoHeight(ListView listView, ListAdapter adapter) {
		setHeight(listView, adapter, adapter == null ? 0 : adapter.getCount());
	}

	/** 同上，但最多按 10 行算 */
	public static void listViewAutoHeight10(ListView listView, ListAdapter adapter) {
		setHeight(listView, adapter, adapter == null ? 0 : Math.min(10, adapter.getCount()));
	}

	private static void setHeight(ListView listView, ListAdapter adapter, int rows) {
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < rows; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, rows - 1);
		listView.setLayoutParams(params);
	}
}
