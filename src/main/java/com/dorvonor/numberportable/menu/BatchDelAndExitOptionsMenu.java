/*
 * Builds a fixed two-entry options menu, batch delete and exit, from string resources through
 * OptinosMenuComponent. The entries do not depend on any state. Selections are sent by item id
 * through the callback.
 */
package com.dorvonor.numberportable.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.component.OptinosMenuComponent;

/**
 * 批量删除和退出
 * 
 */
public class BatchDelAndExitOptionsMenu {
	private Activity activity;
	private OptinosMenuComponent optinosMenuComponent = new OptinosMenuComponent();

	public BatchDelAndExitOptionsMenu(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 创建选项菜单
	 * 
	 * @param menu
	 * @return
	 */
	public boolean createOptionsMenu(Menu menu, int count) {
		// Two string resource ids in fixed order. The callback expects item ids 1 and 2 for them.
		return optinosMenuComponent.createOptionsMenu(activity, menu, 1, new int[] {R.string.test_batch_del, R.string.test_exit });
	}

	/**
	 * 选项菜单被点击
	 * 
	 * @param item
	 * @return
	 */
	public boolean optionsItemSelected(MenuItem item) {
		return optinosMenuComponent.optionsItemSelected(item, callback);
	}

	/**
	 * 当点击了“批量删除”选项
	 */
	private void batchDel() {
		System.out.println("写批量删除业务");
	}

	/**
	 * 当点击了“退出”选项
	 */
	private void exit() {
		System.out.println("写退出业务");
	}

	OptinosMenuComponent.IOptionsItemSelectedCallback callback = new OptinosMenuComponent.IOptionsItemSelectedCallback() {

		@Override
		public void handler(MenuItem item) {
			// Id 1 runs batchDel and id 2 runs exit. Any other id is ignored.
			switch (item.getItemId()) {
				case 1:// 批量删除
					batchDel();
					break;
				case 2:// 退出
					exit();
					break;
			}
		}
	};
}
