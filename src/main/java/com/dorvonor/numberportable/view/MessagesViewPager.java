/*
 * Builds a swipeable pager with one message page per number returned by NumberNameProvider, and
 * keeps a process-wide cache of phone contacts and their photos for those pages. Setup queries the
 * numbers, starts a background contact load, registers an observer on the contacts table, then
 * inflates one GroupMessageView per number and gives their root views to the adapter in the same
 * order, so a pager index is also an index into msgViewList. A contacts change cancels the running
 * load it started and begins a new one unless ActivityContactOperator.isOperator is set. Each load
 * refills the two static maps, then asks every page to refresh.
 */
package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dorvonor.numberportable.ActivityContactOperator;
import com.dorvonor.numberportable.ActivityBase;
import com.dorvonor.numberportable.ActivityThreadMsgBatchDeleted;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagesViewPager {
	private ViewPager messagesVP;
	
	/**
	 * Maps a number, normalized by ThreadMsgMenuUtil.formatAddress, to {contactId, display name,
	 * photo id}; it is static so it outlives this pager, and it is the lock held during a reload.
	 */
	public static HashMap<String, Object[]> contactsIdNumberMap = new HashMap<String, Object[]>();
	/**
	 * Contact id to a half-size photo bitmap, cleared and refilled together with
	 * contactsIdNumberMap under the same lock.
	 */
	public static HashMap<Integer, Bitmap> photosMap = new HashMap<Integer,Bitmap>();
	
	ArrayList<ViceNumberInfo> viceNumbers = new ArrayList<ViceNumberInfo>();
	private ArrayList<View> listViews = new ArrayList<View>();
	ArrayList<GroupMessageView> msgViewList = new ArrayList<GroupMessageView>();
	/**
	 * Updated only in onPageSelected, so it holds the last page the pager reported as selected.
	 */
	public int currentPage=0;
	int oldPage=0;
	ViewGroup layout;
	Activity activity;
	ContentResolver contentResolver;
	ContactContentObserver contactContentObserver;
	MenuPopupWindow popUpWindow;
	/**
	 * Raised when a page is selected while the activity's msgTopScroll flag is false; nothing in
	 * this class lowers it.
	 */
	public boolean viewpageTopScroll=false;
	
	public MessagesViewPager(ViewGroup layout,Activity activity){
		this.layout=layout;
		this.activity=activity;
		initViewPager();
	}
	
	/**
	 * Can be called again to rebuild: it unregisters the previous observer before registering a
	 * new one and replaces both page lists, dropping the old GroupMessageView objects.
	 */
	public void initViewPager(){
		viceNumbers = NumberNameProvider.query(activity);
		contentResolver=activity.getContentResolver();
		if(contactContentObserver!=null)
			contentResolver.unregisterContentObserver(contactContentObserver);
		contactContentObserver=new ContactContentObserver(activity,new Handler());
		// This first load runs off the UI thread, so the pages built below may exist before the
		// contact maps are filled; the load ends by refreshing the pages.
		new LoadMessageSmsContactsTask().execute();
		
		contentResolver.registerContentObserver(Contacts.CONTENT_URI,
				false, contactContentObserver);
		
		messagesVP = (ViewPager) layout.findViewById(R.id.vp_all_messsages);
		messagesVP.removeAllViews();
		msgViewList=new ArrayList<GroupMessageView>();
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = activity.getLayoutInflater();
		for(ViceNumberInfo vni:viceNumbers)
		{
			ViewGroup vg=(ViewGroup)mInflater.inflate(R.layout.layout_main_messages, null);
			// A CallingID of 0 marks the main number's page; a non-numeric value makes parseInt
			// throw NumberFormatException.
			boolean z=Integer.parseInt(vni.CallingID)==0;
			GroupMessageView msgView=new GroupMessageView(vg, activity, z, vni,viceNumbers);
			msgViewList.add(msgView);
			listViews.add(vg);
		}
		
		// Both lists are filled in one loop, so adapter page i shows msgViewList.get(i).
		messagesVP.setAdapter(new MsgPagerAdapter(listViews));
		messagesVP.setCurrentItem(0);
		messagesVP.setOnPageChangeListener(new MsgOnPageChangeListener());
	}
	/**
	 * hasThreads is true exactly when the current page's empty-list view is GONE.
	 */
	public void createAndShowPopMenu(Context context)
	{
		GroupMessageView mv=msgViewList.get(messagesVP.getCurrentItem());
		boolean hasThreads=true;
		if(mv.lv_no_messages.getVisibility()==View.GONE)
			hasThreads=true;
		else
			hasThreads=false;
		popUpWindow=new MenuPopupWindow(context,hasThreads, new int[]{R.drawable.selector_batch_delete,R.drawable.selector_setting,R.drawable.selector_exit}, 
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				popUpWindow.hide();
				// Only id 0 starts an activity; any other id just closes the menu.
				switch(v.getId()){
				case 0:{//批量删除
					Intent intent=new Intent();
					// Re-reads the current page at click time rather than reusing the outer mv.
					GroupMessageView mv=msgViewList.get(messagesVP.getCurrentItem());
					intent.putExtra("isMainNumber", mv.isMainNumber);
					intent.putExtra("ViceNumberInfo", mv.vni);
					intent.putExtra("viceNumbers", mv.viceNumbers);
					intent.setClass(activity, ActivityThreadMsgBatchDeleted.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					break;
				}
				default:
					break;
				}
			}
		});
		popUpWindow.show(layout);
	}
	
	public static HashMap<String,Object[]> getContactsIdNumberMap(){
		return contactsIdNumberMap;
	}
	public static HashMap<Integer, Bitmap> getphotosMap()
	{
		return photosMap;
	}
	
	/**
	 * Keeps the last task it started so each contact change cancels that load before starting
	 * another; the task started by initViewPager is not tracked here.
	 */
	class ContactContentObserver extends ContentObserver {
		Context c;
		LoadMessageSmsContactsTask lmsct;
		public ContactContentObserver(Context m_context, Handler handler) {
			super(handler);
			c = m_context;
		}

		@Override
		public void onChange(boolean selfChange) {
			if(lmsct!=null)
			{
				lmsct.cancel(true);
			}
			// While isOperator is true no reload starts, so such changes are picked up only by a
			// later change or a rebuild.
			if(!ActivityContactOperator.isOperator)
			{
				lmsct=new LoadMessageSmsContactsTask();
				lmsct.execute();
			}
		}
	}
	
	/**
	 * Resets scroll position and reloads data on every page, not just the visible one.
	 */
	public void setMessageViewsSelection()
	{
		for(GroupMessageView mv:msgViewList)
		{
			mv.setScrollSelection();
			mv.refreshData();
		}
	}
	
	class MsgOnPageChangeListener implements OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage=messagesVP.getCurrentItem();
			Global.fireChangeToViceNumberByIndex(arg0);
			// msgTopScroll acts as a one-shot flag: if set, this selection consumes it; otherwise
			// viewpageTopScroll is raised.
			if(!((ActivityBase)activity).msgTopScroll)
			{
				viewpageTopScroll=true;
			}
			else{
				((ActivityBase)activity).msgTopScroll=false;
				
			}
		}
	}
	
	/**
	 * Serves a fixed list of prebuilt views; each page's key object is the View itself, which is
	 * why isViewFromObject compares with equals.
	 */
	class MsgPagerAdapter extends PagerAdapter
	{
		public List<View> listViews;
		public MsgPagerAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// If removing the page fails, the error is logged and every child is removed from the
			// pager.
			try {
				((ViewPager) arg0).removeView(listViews.get(arg1));
			} catch (Exception e) {
				e.printStackTrace(System.err);
				messagesVP.removeAllViews();
			}
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(listViews.get(arg1), 0);
			return listViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
	
	private class LoadMessageSmsContactsTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The whole refill runs while holding contactsIdNumberMap, so code that synchronizes
			// on it sees either the old state or the finished new state.
			if(contactsIdNumberMap!=null)
			{
				synchronized (contactsIdNumberMap) {
					contactsIdNumberMap.clear();
					photosMap.clear();
					// Selects only phone-number data rows; a contact with several numbers yields
					// several rows.
					Cursor cursorContacts=contentResolver.query(Data.CONTENT_URI, new String[]{Phone.NUMBER,Data.CONTACT_ID,Data.DISPLAY_NAME,Data.PHOTO_ID}, "mimetype='vnd.android.cursor.item/phone_v2'", null, null);
					if(cursorContacts!=null)
					{
						while(cursorContacts.moveToNext())
						{
							String beforeNumber=cursorContacts.getString(0);
							String afterNumber=ThreadMsgMenuUtil.formatAddress(beforeNumber);
							int contactId=cursorContacts.getInt(1);
							String display_name=cursorContacts.getString(2);
							int photo_id=cursorContacts.getInt(3);
							// For a duplicate normalized number the first row is kept unless a
							// later row has a photo; e.g. rows (id 5, photo 0) then (id 9, photo
							// 12) for one number leave {9, name, 12}.
							Object[] objectArray=contactsIdNumberMap.get(afterNumber);
							if(objectArray==null)
							{
								contactsIdNumberMap.put(afterNumber, new Object[]{contactId,display_name,photo_id});
							}
							else if(objectArray!=null&&photo_id>0){
								contactsIdNumberMap.put(afterNumber, new Object[]{contactId,display_name,photo_id});
							}
							// Photos are decoded once per row with a photo id, but only the first
							// bitmap per contact id is stored.
							if(photo_id>0)
							{
								Uri uri=ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
								InputStream input=Contacts.openContactPhotoInputStream(contentResolver, uri);
								if(input != null)
								{
								    Options options = new BitmapFactory.Options();
								    options.inJustDecodeBounds = false;
								    // A sample size of 2 decodes at half width and half height, a
								    // quarter of the pixels.
								    options.inSampleSize = 2;
								    Bitmap temp;
								    try {
								    	temp=BitmapFactory.decodeStream(input, null, options);
								    } finally {
								    	// The stream is closed whether or not decoding throws.
								    	try {
								    		input.close();
								    	} catch (IOException e) {
								    		e.printStackTrace(System.err);
								    	}
								    }
								    
								    if(photosMap.get(contactId)==null)
								    {
								    	photosMap.put(contactId, temp);
								    }
								}
							}
						}
					
					}
					if (cursorContacts != null) {
						cursorContacts.close();
					}
									
					// Refreshes every page after the maps are complete, still on the worker thread
					// and inside the lock.
					for(int i=0;i<msgViewList.size();i++)
					{
						GroupMessageView mv=msgViewList.get(i);
						mv.refreshData();
					}
				}
			}
			return null;
		}
	}

	public void setViewPagerCurrentItem(int position) {
		messagesVP.setCurrentItem(position);
	}
	public GroupMessageView getCurrentMessageView()
	{
		return msgViewList.get(messagesVP.getCurrentItem());
	}
}
