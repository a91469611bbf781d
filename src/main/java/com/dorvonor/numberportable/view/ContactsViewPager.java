/*
 * Builds the contacts pager: one ContactView for each group name returned by
 * ContactGroupProvider.createOrGetVicesGroupId, then a final "main" page. Before the pages are
 * built, each group is either created in the group table or has its member string cached in
 * ContactGroupProvider.sp under the group name. Every page gets its own invisible overlay TextView
 * added to the window. These are kept in txtOverlayList so a rebuild can remove them first. Page
 * selection updates currentPage, notifies Global, sets or consumes the scroll flags, and writes
 * the page's group name or "main" to the activity's currentContactPage.
 */
package com.dorvonor.numberportable.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityBase;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsViewPager extends LinearLayout {

	WindowManager.LayoutParams lp;
	WindowManager windowManager;
	public ViewPager viewPager;
	View view;
	/**
	 * Pages in display order: the vice-group pages by index, then the "main" page always last.
	 */
	public List list = new ArrayList();
	/**
	 * Maps an Integer page index to its group name for vice-group pages only; the trailing "main"
	 * page has no entry.
	 */
	Map position = new HashMap();
	int lastValue = -1;
	ActivityBase context;
	private boolean left = false;
	private boolean right = false;
	private boolean isScrolling = false;
	int oldPage = 0;
	/**
	 * Set to true by a page change that the activity did not start from its top bar via
	 * contactTopScroll.
	 */
	public boolean viewpageTopScroll = false;
	public boolean downControlTop = false;
	public int currentPage = 0;
	MyPagerAdapter myAdapter = null;
	/**
	 * Holds the most recently created overlay; each page keeps its own reference to the one it was
	 * built with.
	 */
	public TextView txtOverlay = null;
	public List txtOverlayList = new ArrayList();

	public ContactsViewPager(ActivityBase context) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.layout_contact_viewpages, null);
		addView(view);
		intViewPage();

	}

	/**
	 * Appends pages to list without clearing it first, so callers must clear list before calling
	 * it again, as allRefresh does. On the first call txtOverlayList is empty, so windowManager,
	 * still null, is not touched by the removal loop. Any exception is caught by the outer handler
	 * and ends the build where it happened.
	 */
	@SuppressWarnings("unchecked")
	public void intViewPage() {
		try {
			for (int i = 0; i < txtOverlayList.size(); i++) {
				windowManager.removeView(((View) txtOverlayList.get(i)));
			}
			txtOverlayList.clear();
			List viceList = ContactGroupProvider.createOrGetVicesGroupId(
					context);
			ContactGroupProvider.getInstance(context);
			for (int i = 0; i < viceList.size(); i++) {
				String groupId = ContactGroupProvider.queryGroupInGroupTable(viceList.get(i).toString());//按组名查询Group表中的组ID
				String groupName=viceList.get(i).toString();
				// A group missing from the table is created here, and its members are not cached
				// during this pass.
				if (groupId == null) {
					ContactGroupProvider.createGroupInGroupTable(groupName);
				} else {
					String members = ContactGroupProvider
							.queryContactFromGroupInGroupTable(groupId);			
					// An empty member string leaves any previously cached value in place.
					if (!"".equals(members)) {
						// Removing and then putting under the same key, each with its own commit,
						// leaves the new member string stored under groupName.
						SharedPreferences.Editor editor = ContactGroupProvider.sp.edit();
						editor.remove(groupName);
						editor.commit();
						editor.putString(groupName, members);
						editor.commit();
					}
				}

			}
			// A single layout-params object is shared by every overlay added in this build.
			lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					24, PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			for (int i = 0; i < viceList.size(); i++) {
				txtOverlay = (TextView) LayoutInflater.from(context).inflate(
						R.layout.popup_char_textview, null);
				txtOverlay.setVisibility(View.INVISIBLE);
				// A failed addView is only logged; the overlay is still recorded and handed to its
				// page.
				try {
					windowManager.addView(txtOverlay, lp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				txtOverlayList.add(txtOverlay);
				// Keys are autoboxed Integer indexes, matching the Integer.valueOf lookups in
				// onPageSelected.
				position.put(i, viceList.get(i).toString());
				list.add(new ContactView(context, ContactView.SEE_CONTACT,
						viceList.get(i).toString(), context.menuHandler, null, txtOverlay));				
			}
			txtOverlay = (TextView) LayoutInflater.from(context).inflate(
					R.layout.popup_char_textview, null);
			txtOverlay.setVisibility(View.INVISIBLE);
			try {
				windowManager.addView(txtOverlay, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.add(new ContactView(context, ContactView.SEE_CONTACT, "main",
					(context).menuHandler, null, txtOverlay));
			txtOverlayList.add(txtOverlay);
			// With no vice groups the pager shows only "main"; otherwise the first group's page is
			// the starting page.
			if (position == null || position.size() == 0) {
				context.currentContactPage = "main";
			} else {
				context.currentContactPage = position.get(0) == null ? ""
						: position.get(0).toString();
			}
	
			// The adapter wraps the same list object, and each build installs a new adapter.
			myAdapter = new MyPagerAdapter(list);

			viewPager = (ViewPager) view.findViewById(R.id.viewPage);
			viewPager.setAdapter(myAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					currentPage = viewPager.getCurrentItem();

					Global.fireChangeToViceNumberByIndex(arg0);
					if (!context.contactTopScroll) {
						viewpageTopScroll = true;
					} else {
						context.contactTopScroll = false;
					}
					// The last index is the "main" page. For example, with two groups list has
					// size 3, so page 2 gives "main" and page 1 gives position.get(1).
					if (arg0 == list.size() - 1) {
						context.currentContactPage = "main";
					} else {
						String who = position.get(Integer.valueOf(arg0)) == null ? ""
								: position.get(Integer.valueOf(arg0)).toString();
						context.currentContactPage = who;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 刷新页面 */
	public void refresh() {
		// Refreshes the list of every page, the "main" page included.
		for (int i = 0; i < list.size(); i++) {
			ContactView cv = (ContactView) list.get(i);
			cv.refreshListView();
		}

	}

	/* 刷新页面 */
	public void refreshForCon() {
		for (int i = 0; i < list.size(); i++) {
			ContactView cv = (ContactView) list.get(i);
			cv.refreshListView();

		}

	}

	/* 刷新页面 */
	public void refreshWhich(String whichGroup) {
		// Only pages whose whichViceGroup equals the argument are refreshed, and their search
		// field is also cleared.
		for (int i = 0; i < list.size(); i++) {
			ContactView cv = (ContactView) list.get(i);
			if (cv.whichViceGroup.equals(whichGroup)) {
				cv.refreshListView();
				cv.editSearch.setText("");
			}
		}
	}

	public void allRefresh() {
		// Global is reset to index 0 before the rebuild; list is cleared before intViewPage, which
		// only appends.
		Global.fireChangeToViceNumberByIndex(0);
		viewpageTopScroll = false;
		currentPage = 0;
		oldPage = 0;
		viewPager.removeAllViews();
		list.clear();
		intViewPage();
	}

	/**
	 * Renames every page whose group matches oldName and updates the index map for vice pages; the
	 * "main" page has no map entry, so only its field changes.
	 */
	public void refreshGroupName(String oldName, String newName) {
		for (int i = 0; i < list.size(); i++) {
			ContactView cv = (ContactView) list.get(i);
			if (cv.whichViceGroup.equals(oldName)) {
				cv.whichViceGroup = newName;
				if (position.containsKey(i)) {
					position.put(i, newName);
				}
			}

		}

	}

	/**
	 * Serves the prebuilt page views directly: instantiateItem adds the view and returns it as its
	 * own key, which is why isViewFromObject compares by equality.
	 */
	class MyPagerAdapter extends PagerAdapter {
		List<View> list;

		public MyPagerAdapter(List<View> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		/**
		 * The size check skips removal once the shared list has been cleared during allRefresh;
		 * other exceptions are logged.
		 */
		@Override
		public void destroyItem(View container, int position, Object objects) {
			try {
				if (list != null&&list.size()>0) {
					((ViewPager) container).removeView(list.get(position));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Inserts at child index 0; the pager orders pages by adapter position rather than child
		 * order.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position), 0);
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * Closes the cursor held by each page and skips pages whose cursor is null.
	 */
	public void closeContactsViewPager() {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ContactView av = (ContactView) list.get(i);
				if (av != null && av.cur != null) {
					av.cur.close();
				}
			}
		}
	}

}
