/*
 * Shows a checkable contact list for a batch message-or-delete screen, with an A–Z index bar, a
 * floating letter and a search box. onAttach reads the host's group id and picks the host handler
 * that the adapter reports to; onBaseFragmentCreateView inflates the views and calls initAdapter,
 * which chooses a data source for "-2", "-1" or any other group id and fills headCharList. Typing
 * starts a background SearchThreadsTask whose cursor replaces the adapter's, while clearing the
 * text rebuilds the list through initAdapter. Scroll callbacks and the index bar share
 * scrollState, which decides when TVletter is hidden again. The host reads the result through
 * getSelectedContactIDs, addSelectedNumbers and the select helpers.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.AdapterBatchDel;
import com.dorvonor.numberportable.Adapter.ContactAdapter;
import com.dorvonor.numberportable.bean.SelectContact;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar.OnQuickIndexSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentMessageOrDel extends BaseFragment implements
		OnScrollListener, OnQuickIndexSelectedListener
{
	private Context context = null;

	private EditText ETsearch = null;
	private ImageView BTNsearchClean = null;
	private ListView contactList = null;
	private TextView TVletter = null;
	private A_ZQuickIndexBar a_zQuickIndexBar = null;
	private DisapearThread disapearThread;
	private Timer lockTimer;
	/**
	 * Replaced in onAttach by the host's groupId; "-2" and "-1" pick their own sources in
	 * initAdapter and the search task, and any other value is passed as a group id to
	 * FuHaoDBContentResolver.
	 */
	private String CurrentGroupID = "-2";
	
	public AdapterBatchDel adapter = null;
	Map<String, Object> contain = null;
	ContactInfoProvider CIP = null;

	private int scrollState;

	/**
	 * First-letter keys searched with indexOf in onQuickIndexSelected, so the index found is used
	 * directly as the list position to select.
	 */
	private List<String> headCharList = new ArrayList<String>();
	/**
	 * Filled only for ordinary group ids; onScroll falls back to it when the row cursor has no
	 * sort_key column.
	 */
	private ArrayList<SelectContact> memeberList;
	private String showItem = "";// 用于A-Z先导条和listView的联动

	SearchThreadsTask searchTask = null;
	Handler handlerAdapter = null;
	
	View containView;
	/**
	 * Not reassigned in this class, so the adapter and contactClick always see mode 0.
	 */
	private int BATCH_HANDLE_MODE = 0;

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		// The casts here and in initAdapter require the host to be ActivityMessageOrDelete,
		// otherwise a ClassCastException is thrown.
		this.CurrentGroupID = ((ActivityMessageOrDelete)activity).groupId;
		// "-2" and "-1" report to the host's handler, every other group to handler_remove.
		if(CurrentGroupID.equals("-2")||CurrentGroupID.equals("-1")){
			this.handlerAdapter = ((ActivityMessageOrDelete) activity).handler;
		}else{
			this.handlerAdapter = ((ActivityMessageOrDelete) activity).handler_remove;
		}
		super.onAttach(activity);
	}

	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater,
										 ViewGroup container, Bundle savedInstanceState) {
		View view = findviews(inflater);
		initAdapter(CurrentGroupID);
		return view;
	}

	/**
	 * Called on view creation, when the search text becomes empty and from bindingContact; each
	 * call builds a new adapter in see mode and restores the host's saved list position.
	 */
	private void initAdapter(String groupID){
		Cursor cur = null;
		if (groupID.equals("-2")) {
			this.contain = CIP.queryContactForSee(this.context, ContactInfoProvider.contactsTableMatrixCursor);
			cur = (Cursor) this.contain.get("cursor");
			this.headCharList = ((List<String>) this.contain.get("headCharList"));
		} else if (groupID.equals("-1")) {
			ContactGroupProvider contactGroupProvider = new ContactGroupProvider(this.context);
			// The group table is refreshed before fuhaoContactsNotIn runs with a null condition,
			// the same call the search task makes with the typed text.
			contactGroupProvider.refreshFuhaoTable();
			Map<String, Object> contain = contactGroupProvider.fuhaoContactsNotIn(null);
			cur = (Cursor) contain.get("cursor");
			this.headCharList = ((List<String>) contain.get("headCharList"));
		} else {
			FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(this.context);
			cur = fuHaoDBContentResolver.queryFuHaoByCallingIdOfContartAndStrangers(groupID, null);
			// The cursor is read to its end here and then handed to the adapter.
			this.memeberList = setSelectContactListValue1(cur, groupID);
			this.headCharList.clear();
			for (SelectContact sc : this.memeberList) {
				if((TextUtils.isEmpty(sc.contactPinyin))&&(TextUtils.isEmpty(sc.contactNumber))){
					continue;
				}
				// Pinyin "zhang" gives "Z"; with empty pinyin a number "5551234" gives "5"
				// unchanged; rows where both are empty add no key.
				this.headCharList.add(TextUtils.isEmpty(sc.contactPinyin) ? sc.contactNumber.substring(0, 1) : sc.contactPinyin.substring(0, 1).toUpperCase());
			}
		}
		this.adapter = new AdapterBatchDel(context, cur,handlerAdapter,this.BATCH_HANDLE_MODE,((ActivityMessageOrDelete)context).initBean.position);
		this.adapter.setSelectMode(AdapterBatchDel.Contact_SEE_MODE);
		this.contactList.setAdapter(this.adapter);
		this.contactList.setSelection(((ActivityMessageOrDelete)context).initBean.mPosition);
		CurrentGroupID = groupID;
	}
	
	/**
	 * Builds one SelectContact per cursor row, enriching it from GlobalData.contactsIdNumberMap
	 * keyed by number, whose array holds id at 0, name at 1, photo id at 2 and pinyin at 3. A null
	 * cursor gives an empty list.
	 */
	private ArrayList<SelectContact> setSelectContactListValue1(Cursor cur,String cellId){
		ArrayList<SelectContact> selectContacts1 = new ArrayList<SelectContact>();
		if (cur != null)
		{
			while (cur.moveToNext())
			{
				SelectContact s = new SelectContact();
				s.contactNumber = cur.getString(cur
								.getColumnIndex("contact_number"));
				
				Object[] strs = GlobalData.contactsIdNumberMap.get(s.contactNumber);
				
				if (strs != null)
				{
					s.photo_id = Integer.parseInt(""+strs[2]);
					String py = ""+strs[3];
					// An empty pinyin or name falls back to the number, so sorting and display
					// still have a value.
					if(TextUtils.isEmpty(py)){
						s.contactPinyin = s.contactNumber;
					}else{
						s.contactPinyin = py;
					}
					
					s.contact_id = Integer.parseInt(""+strs[0]);
					
					String name = ""+strs[1];
					if(TextUtils.isEmpty(name)){
						s.conatactName = s.contactNumber;
					}else{
						s.conatactName = name;
					}
				} else
				{
					s.conatactName = s.contactNumber;
					s.contactPinyin = s.contactNumber;
				}
				s.calling_id = cellId;
					
				if (cur.getColumnIndex("fu_hao_number") != -1)
				{
					s.fuhaonameValue = cur.getString(cur.getColumnIndex("fu_hao_number"));
				}
				
				// Both columns write fuhaonameValue; when both exist, fu_hao_name wins because it
				// is written second.
				if (cur.getColumnIndex("fu_hao_name") != -1)
				{
					s.fuhaonameValue = cur.getString(cur.getColumnIndex("fu_hao_name"));
				}
				selectContacts1.add(s);
			}
			return selectContacts1;
		} else {
			return selectContacts1;
		}
	}

	private View findviews(LayoutInflater inflater) {
		// Inflated only once and reused on later view creation, while the widget lookups and
		// listener setup below run on every call.
		if(containView == null){
			containView = inflater
				.inflate(R.layout.contact_batch_fragment, null);
		}
		
		CIP = new ContactInfoProvider();
		
		ETsearch = (EditText) containView.findViewById(R.id.contact_search);
		BTNsearchClean = (ImageView) containView
				.findViewById(R.id.btn_clean_search);
		contactList = (ListView) containView.findViewById(R.id.contactlist);
		TVletter = (TextView) containView.findViewById(R.id.letterTv);
		a_zQuickIndexBar = (A_ZQuickIndexBar) containView
				.findViewById(R.id.a_zQuickindexbar);

		ETsearch.addTextChangedListener(searchTextWatcher);
		BTNsearchClean.setOnClickListener(cleanClick);
		contactList.setOnItemClickListener(contactClick);
		a_zQuickIndexBar.setOnQuickIndexSelectedListener(this);
		contactList.setOnScrollListener(this);

		return containView;
	}

	@Override
	public void onQuickIndexSelected(String s) {
		// 如果停留为开始滑动的“#”则将用户列表跳转到开始部分
		if (s.equals("#")) {
			contactList.setSelection(0);
		}
		
		// Neighbour letters for a missing key: "C" gives before "B" and next "D"; at "Z" the next
		// char is '[' and at "A" the before char is '@', so both fall back to s itself.
		char c = s.charAt(0);
		c++;
		char nextchar = c;
		c = s.charAt(0);
		c--;
		char beforchar = c;
		String nextString = nextchar == '[' ? s : String.valueOf(nextchar);
		String beforString = beforchar == '@' ? s : String.valueOf(beforchar);

		if (headCharList != null) {
			int p = headCharList.indexOf(s);
			int beforP = headCharList.indexOf(beforString);
			int nextP = headCharList.indexOf(nextString);
			int localPosition = p;
			
			// An exact match selects that row; otherwise the row after the previous letter's key,
			// else the row after the next letter's key, is selected.
			if (localPosition != -1) {
				TVletter.setText(s);
				TVletter.setVisibility(View.VISIBLE);
				// Forced to idle so the delayed DisapearThread hides the letter even if
				// setSelection produces no scroll-state callback.
				scrollState = OnScrollListener.SCROLL_STATE_IDLE;
				this.handler.removeCallbacks(disapearThread);
				this.handler.postDelayed(disapearThread, 1000);

				contactList.setSelection(localPosition);
			} else {
				TVletter.setText(s);
				TVletter.setVisibility(View.VISIBLE);

				this.handler.removeCallbacks(disapearThread);
				this.handler.postDelayed(disapearThread, 1000);// 设置延时
				if (beforP != -1) {
					scrollState = OnScrollListener.SCROLL_STATE_IDLE;
					contactList.setSelection(beforP + 1);
				} else if (nextP != -1) {
					scrollState = OnScrollListener.SCROLL_STATE_IDLE;
					contactList.setSelection(nextP + 1);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		// Runs only while the index bar is visible (it is hidden during search) and the list has
		// more than one row.
		if (a_zQuickIndexBar.isShown() == true
				&& (visibleItemCount != 0 && totalItemCount > 1)) {

			/* 获取第一个可见项之后一项的游标 */
			Cursor rowCursor = (Cursor) view.getAdapter().getItem(
					firstVisibleItem + 1);
			
			String sort_key = null;
			
			// 游标无sort_key列时根据拼音显示a-z的字母
			try {
				// getColumnIndex gives -1 for a missing column and getString(-1) throws, which
				// sends control to the memeberList fallback.
				sort_key = rowCursor.getString(rowCursor.getColumnIndex("sort_key"));
			}catch (Exception e){
				sort_key= memeberList.get(firstVisibleItem+1).contactPinyin;
			}

			if (sort_key != null && sort_key.length() > 0) {
				// "zhang san" becomes "Z"; the index bar is refocused only when this letter
				// differs from showItem, avoiding repeated updates while scrolling within one
				// letter.
				sort_key = String.valueOf(sort_key.charAt(0)).toUpperCase();

				TVletter.setText(sort_key);// 设置当前展示的条目对应的首字母在相应的TextView上

				if ("".equals(this.showItem)
						|| this.showItem.equals(TVletter.getText().toString()) == false) {
					this.showItem = TVletter.getText().toString();
					a_zQuickIndexBar.setFocusItem(TVletter.getText().toString());
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored so DisapearThread and onQuickIndexSelected can tell whether the list has settled.
		this.scrollState = scrollState;

		switch (scrollState) {
		// 用户的屏幕是停放状态时
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Idle: the letter is hidden one second later through handler. Scrolling: the letter
			// is shown and a fresh one-shot Timer is armed, so only the last scroll event's timer
			// fires.
			if (a_zQuickIndexBar.isShown() == true) {
				// 滑动停放后1s钟字母进行自动消失
				this.handler.removeCallbacks(disapearThread);
				this.handler.postDelayed(disapearThread, 1000);// 设置延时
			}
			// 设置停滚为ture
			adapter.setScrolling(false);
			break;

		// 触摸并滚动状态及惯性滚动
		default:
			if (a_zQuickIndexBar.isShown() == true) {
				TVletter.setVisibility(View.VISIBLE);// TVletter设置为可见状态
				if (lockTimer != null) {
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
			adapter.setScrolling(true);
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A Runnable posted on handler; it hides the letter only if the list is still idle when it
	 * runs, so scrolling that starts during the delay keeps the letter visible.
	 */
	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				TVletter.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only sends message 0 and leaves the view change to
	 * handler.
	 */
	private class LockTimerTask extends TimerTask {
		@Override
		public void run() {
			// 发送一个空消息给Handler
			handler.sendMessage(handler.obtainMessage(0));
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; message 0 makes TVletter
	 * INVISIBLE, unlike DisapearThread, which uses GONE.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				if (TVletter.isShown() == true) {
					TVletter.setVisibility(View.INVISIBLE);// TVletter设置为不可见状态
				}

				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Clears the host's static clickdelete flag, then toggles the row's checkbox2 unless the row's
	 * _id is -1; both mode cases do the same.
	 */
	AdapterView.OnItemClickListener contactClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			ActivityMessageOrDelete.clickdelete = false;
			
			Cursor cur = (Cursor) contactList.getItemAtPosition(position);

			int contactID = cur.getInt(cur
					.getColumnIndex("_id"));
			
			switch (BATCH_HANDLE_MODE) {
			case 0:
				if(contactID!=-1){
					CheckBox ck = (CheckBox) view.findViewById(R.id.checkbox2);
					if (ck.isChecked()) {
						ck.setChecked(false);
					} else {
						ck.setChecked(true);
					}
				}
				break;
			case 1:
				if(contactID!=-1){
					CheckBox ck = (CheckBox) view.findViewById(R.id.checkbox2);
					if (ck.isChecked()) {
						ck.setChecked(false);
					} else {
						ck.setChecked(true);
					}
				}
				break;

			}
			
			
			
		}
	};

	View.OnClickListener cleanClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(BTNsearchClean)) {
				ETsearch.setText("");
			}
		}
	};

	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Empty text cancels any pending search, rebuilds the full list and shows the index
			// bar again.
			if (s.length() == 0) {
				if (searchTask != null) {
					searchTask.cancel(true);
				}
				initAdapter(CurrentGroupID);
				a_zQuickIndexBar.setVisibility(View.VISIBLE);
				BTNsearchClean.setVisibility(View.GONE);

			} else {
				BTNsearchClean.setVisibility(View.VISIBLE);
				a_zQuickIndexBar.setVisibility(View.GONE);
				// Any running task is cancelled before a new one starts; a cancelled AsyncTask
				// does not call onPostExecute, so only the latest text's result reaches the
				// adapter.
				if (searchTask == null) {
					searchTask = new SearchThreadsTask(s.toString());
					searchTask.execute();
				} else {
					searchTask.cancel(true);
					searchTask = new SearchThreadsTask(s.toString());
					searchTask.execute();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private class SearchThreadsTask extends AsyncTask<Void, Void, Cursor> {
		String condition = "";

		public SearchThreadsTask(String condition) {
			this.condition = condition;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			ContactInfoProvider CIP = new ContactInfoProvider();
			// As in ActivityContactList: "-1" and number groups search their own source; only "-2"
			// keeps a "searchCursor" in the field.
			if (CurrentGroupID.equals("-1")) {
				return (Cursor) new ContactGroupProvider(context).fuhaoContactsNotIn(this.condition).get("cursor");
			} else if (!CurrentGroupID.equals("-2")) {
				return new FuHaoDBContentResolver(context).queryFuHaoByCallingIdOfContartAndStrangers(CurrentGroupID, this.condition);
			}
			// For "-2" the search filters the "searchCursor" that initAdapter stored in contain,
			// so initAdapter must have run first.
			return CIP.queryCursorForSearch(this.condition, (Cursor) FragmentMessageOrDel.this.contain.get("searchCursor"));
		}

		@Override
		protected void onPostExecute(Cursor cur) {
			
			if(FragmentMessageOrDel.this.adapter==null){
				FragmentMessageOrDel.this.adapter = new AdapterBatchDel(context, cur,handlerAdapter,FragmentMessageOrDel.this.BATCH_HANDLE_MODE);
				FragmentMessageOrDel.this.adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
				FragmentMessageOrDel.this.adapter.setCondition(this.condition);
			}else{
				// Switches the existing adapter into search mode with the new cursor and
				// condition, then jumps back to the top.
				FragmentMessageOrDel.this.adapter.setCondition(this.condition);
				FragmentMessageOrDel.this.adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
				FragmentMessageOrDel.this.adapter.changeCursor(cur);
				FragmentMessageOrDel.this.adapter.notifyDataSetChanged();
				contactList.setSelection(0);
			}
			
			
		}
	}

	/**
	 * Refreshes the provider's contact data but does not rebind the list; bindingContact does
	 * that.
	 */
	public void ContactRefresh(){
		ContactInfoProvider CIP = new ContactInfoProvider();
		ContactInfoProvider.refreshContact();
		CIP.queryAllInContactsTable(this.context);
	}

	public void bindingContact() {
		initAdapter(CurrentGroupID);
		// Clearing non-empty text fires onTextChanged with length 0, which calls initAdapter
		// again.
		ETsearch.setText("");
	}
	
	/**
	 * Joins selection entries not starting with "#" into a parenthesised list: ["4", "#555", "9"]
	 * gives "(4,9)"; no such entries gives "".
	 */
	public String getSelectedContactIDs() {
		String ids = "";
		if(this.adapter != null){
			List<String> list = this.adapter.selection;
			if(list.size() > 0) {
				for(String id : list) {
					if(!id.startsWith("#")) ids +=id + ",";
				}
				if(ids.length() > 1) {
					ids = "(" + ids.substring(0, ids.length() - 1) + ")"; 
				}
			}
		}
		return ids;
	}
	
	/**
	 * Only "#"-prefixed selection entries are used: each goes through ContactUtil.getNumber, loses
	 * its first character and is appended to the caller's list, which is also returned.
	 */
	public ArrayList<String> addSelectedNumbers(ArrayList<String> list) {
		if(this.adapter != null){
			List<String> list1 = this.adapter.selection;
			if(list1.size() > 0) {
				for(String number : list1) {
					if(number.startsWith("#")) {
						number = ContactUtil.getNumber(number);
						list.add(number.substring(1, number.length()));
					}
				}
			}
		}
		return list;
	}
	
	public int selectAll() {
		if(this.adapter == null){
			return 0;
		}else{
			this.adapter.selectAll();
			this.adapter.notifyDataSetChanged();
			return this.adapter.selection.size();
		}
		 
	}
	
	/**
	 * Returns 1 after clearing rather than a count, and 0 when no adapter exists.
	 */
	public int selectNone() {
		if(this.adapter == null){
			return 0;
		}else{
			this.adapter.selectNone();
			this.adapter.notifyDataSetChanged();
			return 1;
		}
	}
	
	public int selectSize() {
		if(this.adapter == null){
			return 0;
		}else{
			return this.adapter.selection.size();
		}
	}
	
	public boolean isSelectAll() {
		return this.adapter.isSelectAll();
	}
}
