package com.dorvonor.numberportable.popupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dorvonor.numberportable.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弹出窗口工厂：按菜单键时从底部弹出的图标菜单。
 */
public class PopupWindowFactory {

	private PopupWindow popupWindow;

	/**
	 * @param parent    弹出位置所依附的视图；未显示在窗口中时改用 activity 的根视图
	 * @param imgs      每项的图标
	 * @param titles    每项的文字，与 imgs 一一对应
	 * @param listener  点击某项，position 为该项下标
	 * @param focusable 菜单是否获取焦点（获取焦点时点外部或再按菜单键关闭）
	 */
	public void getBottomMenuPopupWindow(Activity activity, ViewGroup parent, int[] imgs,
			String[] titles, OnItemClickListener listener, boolean focusable) {
		dismissPopupWindow();
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_window_menu, null);
		GridView grid = (GridView) view.findViewById(R.id.menu_gridview);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("img", imgs[i]);
			item.put("title", titles[i]);
			items.add(item);
		}
		grid.setNumColumns(Math.min(Math.max(titles.length, 1), 4));
		grid.setAdapter(new SimpleAdapter(activity, items, R.layout.item_popup_menu,
				new String[] { "img", "title" }, new int[] { R.id.img, R.id.tv_item }));
		grid.setOnItemClickListener(listener);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, focusable);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
					dismissPopupWindow();
					return true;
				}
				return false;
			}
		});
		View anchor = parent;
		if (anchor == null || anchor.getWindowToken() == null) {
			anchor = activity.getWindow().getDecorView();
		}
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}
}
