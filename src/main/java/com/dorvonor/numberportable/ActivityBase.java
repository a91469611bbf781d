/*
 * Base activity that replaces the system options menu with a popup chosen by the current view
 * index, swallows repeated menu key events, finishes on back, and provides an app-wide exit
 * routine. exit() finishes every activity in the shared static list, clears notifications and
 * cached contact data, closes the static cursors, then kills the process. Subclasses must set
 * CURRENT_VIEW, CURRENT_VIEW_INDEX and baseHandler before the menu opens, since the popup anchors
 * to CURRENT_VIEW and is built with baseHandler.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.view.GlobalMenu;
import com.dorvonor.numberportable.view.MessagesViewPager;
import com.talnolin.numberportable.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import net.toeach.analytics.android.LogAgent;

public class ActivityBase extends Activity {

	/**
	 * Shared by every activity; exit() finishes each non-null entry and then clears the list.
	 */
	public static List<Activity> listActivity = new ArrayList<Activity>();// 活动界面集合
	public static List<Activity> freeActivity = new ArrayList<Activity>();// 活动界面集合

	public View CURRENT_VIEW;// 当前View
	public Handler baseHandler;// 基础父类Handler
	public Handler menuHandler;// 联系人分页的菜单Handler
	public String currentContactPage;// 当前联系人分页的组名
	public boolean callTopScroll, msgTopScroll, contactTopScroll;// 分页由顶部标签切换

	protected static final int VIEW_CALL = 1;
	protected static final int VIEW_MESSAGE = 2;
	protected static final int VIEW_CONTACT = 3;
	protected static final int VIEW_HAOXIE = 4;
	protected static final int VIEW_CONTACT_INFO = 5;
	/**
	 * Selects the popup in onMenuOpened; the default 0 matches no case, so the menu key does
	 * nothing until a subclass sets it.
	 */
	public int CURRENT_VIEW_INDEX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One item is added so the system has a menu to open and calls onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	public GlobalMenu gm = null;

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu key toggles: pressing it while the popup is showing only dismisses it.
		if (gm != null && gm.isShowing()) {
			gm.dismiss();
		} else {
			switch (CURRENT_VIEW_INDEX) {
			case VIEW_CALL:

				gm = new GlobalMenu(this, baseHandler);
				gm.initCallMenu();
				gm.showAtLocation(CURRENT_VIEW, Gravity.BOTTOM, 0, 0);
				break;
			case VIEW_MESSAGE:
				// The message pages are now ActivityMain's messages tab (index 1).
				startActivity(new Intent(this, ActivityMain.class).putExtra("index", 1));
				break;
			case VIEW_CONTACT:
				gm = new GlobalMenu(this, baseHandler);
				gm.initContactMenu();
				gm.showAtLocation(CURRENT_VIEW, Gravity.BOTTOM, 0, 0);
				break;
			case VIEW_HAOXIE:
				gm = new GlobalMenu(this, baseHandler);
				gm.initHaoxieMenu();
				gm.showAtLocation(CURRENT_VIEW, Gravity.BOTTOM, 0, 0);
				break;
			case VIEW_CONTACT_INFO:
				gm = new GlobalMenu(this, baseHandler);
				gm.initCallMenu();
				// Reuses the call menu layout but swaps in the person-detail delete image.
				gm.setDeleteImgResource(R.drawable.selector_contact_menu_del_persondetail);
				gm.showAtLocation(CURRENT_VIEW, Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
			}
		}
		// Returning false keeps the system menu from opening, so only the popup appears.
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Holding the menu key sends repeats; consuming them stops the popup from toggling open
		// and shut.
		if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean ret = false;

		// Back always finishes this activity directly.
		if(keycode == KeyEvent.KEYCODE_BACK){
			finish();
			ret = true;
		}else{
			ret = super.onKeyDown(keycode, event);
		}
		
		return ret;
	}

	public void exit() {
		new LogAgent(this).logout();
		for (Activity ac : listActivity) {
			if (ac != null)
				ac.finish();
		}

		listActivity.clear();

		// LoginActivity is closed through its own static instance, separately from listActivity.
		if (LoginActivity.instance != null && !LoginActivity.instance.isFinishing()) { 
			LoginActivity.instance.finish(); 
		}

		((AndroidApplication) getApplication()).removeAllNotification();
		
		// clear cached contact data
		MessagesViewPager.getContactsIdNumberMap().clear();
		MessagesViewPager.getphotosMap().clear();
		
		// Each cursor is closed only if present, and its field is then reset to null.
		if (ContactGroupProvider.contactsTableMatrixCursor != null)
			ContactGroupProvider.contactsTableMatrixCursor.close();
		ContactGroupProvider.contactsTableMatrixCursor = null;
		if (ContactGroupProvider.phoneTableMatrixCursor != null)
			ContactGroupProvider.phoneTableMatrixCursor.close();
		ContactGroupProvider.phoneTableMatrixCursor = null;

		// Killing the process comes last so that all the cleanup above runs first.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
