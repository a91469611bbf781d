/*
 * Wraps OptinosMenuComponent to build a one-entry options menu from a string resource. Selections
 * are sent through the callback to addMore. The two public methods take the Menu and MenuItem an
 * Activity receives for its options menu.
 */
package com.dorvonor.numberportable.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.component.OptinosMenuComponent;

/**
 * 更多的选项菜单
 * 
 */
public class AddMoreOptionsMenu {
	private Activity activity;
	private OptinosMenuComponent optinosMenuComponent;

	public AddMoreOptionsMenu(Activity activity) {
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
		// The callback below matches item id 1, so that id must equal the one the component gives
		// this entry.
		int[] ids = {R.string.test_add_more };
		return optinosMenuComponent.createOptionsMenu(activity, menu, 1, ids);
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
	 * 当点击了“添加多项业务”选项
	 */
	private void addMore() {
		System.out.println("写添加更多项业务");
	}

	/**
	 * Any item id other than 1 falls through the switch with no action.
	 */
	OptinosMenuComponent.IOptionsItemSelectedCallback callback = new OptinosMenuComponent.IOptionsItemSelectedCallback() {

		@Override
		public void handler(MenuItem item) {
			switch (item.getItemId()) {
				
				case 1:// 添加多项业务
					addMore();
					break;
			}
		}
	};
}
