/*
 * Builds a one-entry options menu for clearing all messages. The entry is given as a drawable
 * resource instead of a string. Selections go through the callback to clearSms.
 */
package com.dorvonor.numberportable.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.component.OptinosMenuComponent;

/**
 * 清空所有短信选项菜单
 * 
 */
public class ClearSMSOptionsMenu {
	private Activity activity;
	private OptinosMenuComponent optinosMenuComponent;

	public ClearSMSOptionsMenu(Activity activity) {
		this.activity = activity;
		this.optinosMenuComponent = new OptinosMenuComponent();
	}

	/**
	 * 创建选项菜单
	 * 
	 * @param menu
	 * @return
	 */
	public boolean createOptionsMenu(Menu menu) {
		// A drawable id, not a string id like the other menus use.
		int[] ids = { R.drawable.test_menu_buttom_clear_normal };
		// The array comes before the 1 here, the reverse of the string-based menus. That argument
		// order selects a different overload of the component's createOptionsMenu.
		return optinosMenuComponent.createOptionsMenu(activity, menu, ids, 1);
	}

	/**
	 * 选择选项菜单
	 * 
	 * @param item
	 * @return
	 */
	public boolean optionsItemSelected(MenuItem item) {
		return optinosMenuComponent.optionsItemSelected(item, callback);
	}

	/**
	 * 当点击了“清空所有短信”选项
	 */
	private void clearSms() {
		System.out.println("写清空短信业务");
	}

	OptinosMenuComponent.IOptionsItemSelectedCallback callback = new OptinosMenuComponent.IOptionsItemSelectedCallback() {

		@Override
		public void handler(MenuItem item) {
			// Only id 1 is handled. Any other id does nothing.
			switch (item.getItemId()) {
				case 1:// 清空所有短信
					clearSms();
					break;
			}
		}
	};
}
