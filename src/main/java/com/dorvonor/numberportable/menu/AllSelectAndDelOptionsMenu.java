/*
 * Builds a two-entry options menu, select-all and delete. The delete label shows the selection
 * count and is disabled when the count is zero. The count saved at menu creation is checked again
 * before delete runs. The callback sends each item id to its handler.
 */
package com.dorvonor.numberportable.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.component.OptinosMenuComponent;

/**
 * 全选和删除相关的选项菜单
 * 
 * 
 */
public class AllSelectAndDelOptionsMenu {
	private Activity activity;
	private OptinosMenuComponent optinosMenuComponent = new OptinosMenuComponent();
	/**
	 * Count from the last createOptionsMenu call. It is 0 until that method runs.
	 */
	private int count = 0;

	public AllSelectAndDelOptionsMenu(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 创建选项菜单
	 * 
	 * @param menu
	 * @return
	 */
	public boolean createOptionsMenu(Menu menu, int count) {
		this.count = count;
		String allSelect = activity.getResources().getText(R.string.test_all_select).toString();
		String del = activity.getResources().getText(R.string.test_del).toString();
		// For count 5 the delete label becomes the resource text followed by "(5)". Zero or a
		// negative count adds nothing.
		if (count > 0) {
			StringBuffer stringBuffer = new StringBuffer("(");
			stringBuffer.append(count);
			stringBuffer.append(")");
			del += stringBuffer;
		}
		
		boolean flag = optinosMenuComponent.createOptionsMenu(activity, menu, 1, new String[] { allSelect, del });
		
		// The second entry, delete, is disabled unless the count is positive.
		menu.getItem(1).setEnabled(count > 0);
		
		return flag;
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
	 * 全选
	 */
	private void allSelect() {
		System.out.println("写全选业务");
	}
	
	/**
	 * 删除
	 */
	private void del() {
		// Does nothing unless the last menu build had a positive count.
		if (count > 0) {
			System.out.println("写删除业务");
		}
	}

	
	/**
	 * 选项菜单被点击的回调函数
	 */
	OptinosMenuComponent.IOptionsItemSelectedCallback callback = new OptinosMenuComponent.IOptionsItemSelectedCallback() {

		@Override
		public void handler(MenuItem item) {
			// Id 1 runs select-all and id 2 runs delete. Any other id is ignored.
			switch (item.getItemId()) {
				case 1:// 全选
					allSelect();
					break;
				case 2:// 删除
					del();
					break;
			}
		}
	};
}
