package com.dorvonor.numberportable.component;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 选项菜单：菜单项的 id 从 firstId 起依次加 1，点击时交给回调处理
 */
public class OptinosMenuComponent {

	/** 选项菜单被点击的回调 */
	public interface IOptionsItemSelectedCallback {
		void handler(MenuItem item);
	}

	/** 文字取自字符串资源 */
	public boolean createOptionsMenu(Activity activity, Menu menu, int firstId, int[] titleIds) {
		for (int i = 0; i < titleIds.length; i++) {
			menu.add(Menu.NONE, firstId + i, i, titleIds[i]);
		}
		return true;
	}

	public boolean createOptionsMenu(Activity activity, Menu menu, int firstId, String[] titles) {
		for (int i = 0; i < titles.length; i++) {
			menu.add(Menu.NONE, firstId + i, i, titles[i]);
		}
		return true;
	}

	/** 只有图标的菜单项 */
	public boolean createOptionsMenu(Activity activity, Menu menu, int[] iconIds, int firstId) {
		for (int i = 0; i < iconIds.length; i++) {
			menu.add(Menu.NONE, firstId + i, i, "").setIcon(iconIds[i]);
		}
		return true;
	}

	public boolean optionsItemSelected(MenuItem item, IOptionsItemSelectedCallback callback) {
		if (callback != null) {
			callback.handler(item);
		}
		return true;
	}
}
