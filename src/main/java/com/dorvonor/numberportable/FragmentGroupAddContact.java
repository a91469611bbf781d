/*
 * Shows a checkable contact list that a host activity uses to pick contacts for adding to a group
 * or to pick group members to remove. onAttach copies the mode flags and the shared id set from
 * the host, findveiws inflates the layout once and wires its listeners, and initAdapter chooses a
 * provider query by host and mode and loads its cursor into a GroupContactAdapter. Typing in the
 * search box runs a SearchThreadsTask over the same query result, and the quick index bar plus
 * scroll callbacks drive a floating letter that is hidden later through the handler. onAttach must
 * run before the view is built, and findveiws before initAdapter, because initAdapter needs the
 * context, groupId and the found views.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.ContactAdapter;
import com.dorvonor.numberportable.Adapter.GroupContactAdapter;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar.OnQuickIndexSelectedListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports index-bar taps and list scrolling back into this fragment, which keeps the list
 * position, the floating letter and the bar's focused letter in step.
 */
public class FragmentGroupAddContact extends BaseFragment implements
		OnQuickIndexSelectedListener, OnScrollListener {

	A_ZQuickIndexBar a_zQuickIndexBar;
	private EditText ET_Search;
	/**
	 * 显示字母的tv控件
	 */
	private TextView letterTv;
	private ListView contactList;
	public Context context;
	/**
	 * When the host is ActivityContactGroupAddContact this is the host's own set, so both see the
	 * same selections; otherwise it starts empty. Its size drives the action button's label and
	 * enabled state.
	 */
	public Set<String> contactIds;
	private GroupContactAdapter adapter;
	// 联系人排序用的 头集合
	private List<String> headCharList;
	/**
	 * At most one search runs at a time: each keystroke cancels the previous task and starts a new
	 * one.
	 */
	SearchThreadsTask searchTask = null;
	private DisapearThread disapearThread;
	/**
	 * Last letter pushed to the index bar, so setFocusItem is called only when the letter changes.
	 */
	private String showItem = "";
	private ImageView btn_clean_search = null;
	/**
	 * Result map of the last initAdapter query, read by key: "cursor", "headCharList" and
	 * "searchCursor".
	 */
	Map<String, Object> contain = null;
	View containView;
	boolean isBatchMSG = false;
	String groupId;
	Button add_group_menber_btn;
	boolean isRecent = false;
	boolean isFuhao = false;
	String fuhaoCallingId;
	String selectBtnName;
	LinearLayout layout_bottom;
	private Button send_msg_btn;
	private TextView tvNoContact = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;

		// ActivityContactGroupRemoveContact supplies only groupId and selectBtnName, so
		// isBatchMSG, isRecent and isFuhao keep their false defaults in that case.
		if (activity instanceof ActivityContactGroupAddContact) {
			groupId = ((ActivityContactGroupAddContact) activity).groupId;
			isBatchMSG = ((ActivityContactGroupAddContact) activity).isBatchMSG;
			isRecent = ((ActivityContactGroupAddContact) activity).isRecent;
			isFuhao = ((ActivityContactGroupAddContact) activity).isFuhao;
			fuhaoCallingId = ((ActivityContactGroupAddContact) activity).fuhaoCallingId;
			selectBtnName = ((ActivityContactGroupAddContact) activity).selectBtnName;
		} else if (activity instanceof ActivityContactGroupRemoveContact) {
			groupId = ((ActivityContactGroupRemoveContact) activity).groupId;
			selectBtnName = ((ActivityContactGroupRemoveContact) activity).selectBtnName;
		}

		if (context instanceof ActivityContactGroupAddContact)
			contactIds = ((ActivityContactGroupAddContact) activity).contactIds;
		else
			contactIds = new HashSet<String>();
	}

	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// findveiws must come first, since initAdapter writes to tvNoContact and contactList.
		View view = findveiws();
		initAdapter();
		disapearThread = new DisapearThread();
		return view;

	}

	private View findveiws() {
		// The hierarchy is built once and cached; a later view creation returns the same views
		// without registering the listeners again.
		if (containView == null) {
			containView = inflateView(R.layout.layout_group_contact_list);
			tvNoContact = (TextView) containView
					.findViewById(R.id.tv_no_contact);
			layout_bottom = (LinearLayout) containView
					.findViewById(R.id.layout_bottom);
			layout_bottom.setVisibility(View.GONE);
			send_msg_btn = (Button) containView.findViewById(R.id.send_msg_btn);
			send_msg_btn.setVisibility(View.GONE);

			add_group_menber_btn = (Button) containView
					.findViewById(R.id.add_group_menber_btn);
			add_group_menber_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new ContactGroupProvider(context);
					// The action goes to whichever host type is attached: the add host receives
					// the selected ids, the remove host deletes them from groupId.
					if (context instanceof ActivityContactGroupAddContact) {
						((ActivityContactGroupAddContact) context).select(
								contactIds,
								((ActivityContactGroupAddContact) context));
					} else if (context instanceof ActivityContactGroupRemoveContact) {
						((ActivityContactGroupRemoveContact) context)
								.deleteMenberFromGroup(
										groupId,
										contactIds,
										(ActivityContactGroupRemoveContact) context,
										v);
					}

				}
			});
			// For example, with selectBtnName "X" and 3 selected ids the button reads "X(3)" and
			// is enabled; with none it reads "X" and is disabled.
			if (contactIds.size() == 0) {
				add_group_menber_btn.setText(selectBtnName);
				add_group_menber_btn.setEnabled(false);
			} else {
				add_group_menber_btn.setEnabled(true);
				add_group_menber_btn.setText(selectBtnName + "("
						+ contactIds.size() + ")");
			}
			contactList = (ListView) containView.findViewById(R.id.contactlist);
			a_zQuickIndexBar = (A_ZQuickIndexBar) containView
					.findViewById(R.id.a_zQuickindexbar);
			a_zQuickIndexBar.setOnQuickIndexSelectedListener(this);
			if (isRecent)
				a_zQuickIndexBar.setVisibility(View.GONE);
			letterTv = (TextView) containView.findViewById(R.id.letterTv);
			ET_Search = (EditText) containView.findViewById(R.id.contact_search);
			FrameLayout layout_search_bar = (FrameLayout) containView
					.findViewById(R.id.layout_search_bar);
			if (isRecent)
				layout_search_bar.setVisibility(View.GONE);
			btn_clean_search = (ImageView) containView
					.findViewById(R.id.btn_clean_search);
			btn_clean_search.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ET_Search.setText("");
				}
			});

			contactList.setOnScrollListener(this);

			// Tapping anywhere on a row flips that row's checkbox, just as tapping the box itself
			// would.
			contactList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,
						int position, long id) {
					CheckBox checkbox = (CheckBox) v
							.findViewById(R.id.item_checkbox);
					if (checkbox.isChecked()) {
						checkbox.setChecked(false);
					} else {
						checkbox.setChecked(true);
					}

				}

			});
			// Clearing the text reloads the full list and brings back the index bar; any other
			// text hides the bar and starts a fresh search for the whole current string.
			ET_Search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() == 0) {
						initAdapter();
						a_zQuickIndexBar.setVisibility(View.VISIBLE);
						btn_clean_search.setVisibility(View.GONE);
					} else {
						btn_clean_search.setVisibility(View.VISIBLE);
						a_zQuickIndexBar.setVisibility(View.GONE);

						if (searchTask == null) {
							searchTask = new SearchThreadsTask(s.toString());
							searchTask.execute();
						} else {
							// A cancelled AsyncTask does not get onPostExecute, so a slower older
							// search cannot overwrite the newer result.
							searchTask.cancel(true);
							searchTask = new SearchThreadsTask(s.toString());
							searchTask.execute();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		return containView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recounts on every resume, because the shared id set may have changed while the fragment
		// was not shown.
		refreshBtnTxtCount();
	}

	/**
	 * Chooses the overload that matches the host type; both overloads apply the same rules and
	 * differ only in where selectBtnName is read from.
	 */
	public void refreshBtnTxtCount() {
		if (context instanceof ActivityContactGroupRemoveContact) {
			ActivityContactGroupRemoveContact acgrc = (ActivityContactGroupRemoveContact) context;
			refreshBtnTxt(acgrc);
		}
		if (context instanceof ActivityContactGroupAddContact) {
			ActivityContactGroupAddContact acgac = (ActivityContactGroupAddContact) context;
			refreshBtnTxt(acgac);
		}
	}

	/** 修改联系人选中数UI **/
	private void refreshBtnTxt(ActivityContactGroupRemoveContact acontext) {
		// The bottom bar and the button follow the selection count, as in the "X(3)" example in
		// findveiws.
		if (contactIds.size() == 0) {
			layout_bottom.setVisibility(View.GONE);
			if (add_group_menber_btn != null)
				add_group_menber_btn.setEnabled(false);
			add_group_menber_btn.setText(acontext.selectBtnName);
		} else {
			layout_bottom.setVisibility(View.VISIBLE);
			if (add_group_menber_btn != null)
				add_group_menber_btn.setEnabled(true);
			add_group_menber_btn.setText(acontext.selectBtnName + "("
					+ contactIds.size() + ")");
		}
	}

	/** 修改联系人选中数UI **/
	private void refreshBtnTxt(ActivityContactGroupAddContact acontext) {
		if (contactIds.size() == 0) {
			layout_bottom.setVisibility(View.GONE);
			if (add_group_menber_btn != null)
				add_group_menber_btn.setEnabled(false);
			add_group_menber_btn.setText(acontext.selectBtnName);
		} else {
			layout_bottom.setVisibility(View.VISIBLE);
			if (add_group_menber_btn != null)
				add_group_menber_btn.setEnabled(true);
			add_group_menber_btn.setText(acontext.selectBtnName + "("
					+ contactIds.size() + ")");
		}
	}

	/**
	 * Message 0 hides the letter and is sent from LockTimerTask's timer thread, so the view change
	 * happens on this handler's thread. Message 1 sets the host's select-all button text from
	 * IsAllSelected. The same handler also runs DisapearThread through postDelayed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (letterTv.isShown()) {
					letterTv.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				if (getActivity() instanceof ActivityContactGroupAddContact) {
					if (IsAllSelected())
						((ActivityContactGroupAddContact) getActivity()).select_all_btn
								.setText("取消全选");
					else
						((ActivityContactGroupAddContact) getActivity()).select_all_btn
								.setText("全选");
				}

				break;
			default:
				super.handleMessage(msg);
			}

		}

	};
	/**
	 * Any message, whatever its what, reloads the list.
	 */
	public Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initAdapter();
		}

	};

	/**
	 * The query is chosen in this order for the add host: batch mode without recent uses
	 * queryContactForSee, recent mode uses recentCallnew (batch) or recentCall(groupId), isFuhao
	 * uses fuhaoContactsNotInWithfuhao, and otherwise contacts whose ids are not in the group. The
	 * remove host lists only the contacts already in the group.
	 */
	public void initAdapter() {
		ContactInfoProvider CIP = new ContactInfoProvider();
		String contactIDs = new ContactGroupProvider(context)
				.queryContactFromGroupInGroupTable(groupId);// 从组里面取所有联系人id串
		if (context instanceof ActivityContactGroupAddContact) {
			if (isBatchMSG && !isRecent)
				contain = CIP.queryContactForSee(context,
						ContactInfoProvider.contactsTableMatrixCursor);
			else if (isRecent) {
				ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
						context);
				if (isBatchMSG) {
					contain = contactGroupProvider.recentCallnew();
				} else {
					contain = contactGroupProvider.recentCall(groupId);
				}
			}
			else if (isFuhao) {
				ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
						context);
				contain = contactGroupProvider
						.fuhaoContactsNotInWithfuhao(fuhaoCallingId);
			}
			else {
				Log.e("star", "====contain: " + contactIDs);
				contain = CIP.queryContactByContactIDsNotIn(context, contactIDs);// 查询不在组里面的所有联系人
			}
		} else if (context instanceof ActivityContactGroupRemoveContact) {
			contain = CIP.queryContactByContactIDs(context, contactIDs);
		}
		Cursor cur = (Cursor) contain.get("cursor");
		headCharList = (List<String>) contain.get("headCharList");

		// With no rows the list is hidden and a message is shown instead; the adapter keeps its
		// previous cursor.
		if(cur == null || cur.getCount() == 0){
			tvNoContact.setVisibility(View.VISIBLE);
			contactList.setVisibility(View.GONE);
			if(isRecent)
				tvNoContact.setText("还没有最近联系人");
			else
				tvNoContact.setText("还没有联系人");
		}else {
			tvNoContact.setVisibility(View.GONE);
			contactList.setVisibility(View.VISIBLE);
			// The first load creates and attaches the adapter. Later loads reuse it by swapping
			// the cursor and switching back from search mode to see mode.
			if (adapter == null) {
				adapter = new GroupContactAdapter(context, cur, this);
				adapter.setSelectMode(ContactAdapter.Contact_SEE_MODE);
				contactList.setAdapter(adapter);
			} else {
				adapter.setSelectMode(ContactAdapter.Contact_SEE_MODE);
				adapter.changeCursor(cur);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onQuickIndexSelected(String s) {

		// "#" jumps to the top first, then still goes through the lookup below.
		if (s.equals("#")) {
			contactList.setSelection(0);
		}
		char charAfter = s.charAt(0);
		charAfter++;
		char nextchar = charAfter;
		char charBefore = s.charAt(0);
		charBefore--;
		char beforchar = charBefore;
		String nextString;
		if (nextchar != '[')
			nextString = String.valueOf(nextchar);
		else
			nextString = s;

		String beforString;
		if (beforchar != '@')
			beforString = String.valueOf(beforchar);
		else
			beforString = s;

		if (headCharList != null) {
			int position = headCharList.indexOf(s);
			int beforP = headCharList.indexOf(beforString);
			int nextP = headCharList.indexOf(nextString);
			if (position != -1) {
				letterTv.setText(s);
				letterTv.setVisibility(View.VISIBLE);
				// Forcing the idle state lets DisapearThread hide the letter one second after the
				// jump.
				scrollState = OnScrollListener.SCROLL_STATE_IDLE;
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
				contactList.setSelection(position - 1);
			} else {
				letterTv.setText(s);
				letterTv.setVisibility(View.VISIBLE);
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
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
		if (a_zQuickIndexBar.isShown() && visibleItemCount != 0
				&& totalItemCount > 1) {
			Cursor rowCursor = (Cursor) view.getAdapter().getItem(
					firstVisibleItem + 1);
			String sort_key = rowCursor.getString(rowCursor
					.getColumnIndex("sort_key"));
			if (sort_key != null && sort_key.length() > 0) {
				letterTv.setText(String.valueOf(sort_key.charAt(0))
						.toUpperCase());
				if ("".equals(showItem)
						|| !showItem.equals(letterTv.getText().toString())) {
					showItem = letterTv.getText().toString();
					a_zQuickIndexBar.setFocusItem(letterTv.getText().toString());
				}
			}
		}
	}

	private Timer lockTimer;
	private int scrollState;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (a_zQuickIndexBar.isShown()) {
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
			}
			adapter.setScrolling(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (a_zQuickIndexBar.isShown()) {
				letterTv.setVisibility(View.VISIBLE);
				// Each restart cancels the old Timer, whose thread would otherwise still fire,
				// before a new one is created.
				if (lockTimer != null) {
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
			adapter.setScrolling(false);
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			adapter.setScrolling(true);
			if (a_zQuickIndexBar.isShown()) {
				letterTv.setVisibility(View.VISIBLE);
				if (lockTimer != null) {
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
			break;
		default:
			if (a_zQuickIndexBar.isShown()) {
				letterTv.setVisibility(View.VISIBLE);
				if (lockTimer != null) {
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
			break;
		}
		// Rebinding after every state change lets visible rows pick up the new scrolling flag.
		adapter.notifyDataSetChanged();

	}

	/**
	 * Runs on the handler, not a thread of its own. It hides the letter only if no scroll has
	 * started since it was posted.
	 */
	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				letterTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs on the Timer's background thread, so it only sends a message and leaves the view to the
	 * handler.
	 */
	private class LockTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage(0));
		}
	}

	/**
	 * Inflates with no parent, so the root's layout params come from the layout file alone.
	 */
	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}

	@Override
	public void SelectAll() {
		if (adapter != null) {
			adapter.selectAllCheckBox();
		}
	}

	@Override
	public void CancelSelectAll() {
		if (adapter != null) {
			adapter.disSelectAllCheckBox();
		}
	}

	@Override
	public boolean IsAllSelected() {
		if (adapter != null) {
			return adapter.isallselected();
		} else
			return false;
	}

	/**
	 * Filters the "searchCursor" from the last query on a background thread and shows the result
	 * in search mode on the main thread.
	 */
	private class SearchThreadsTask extends AsyncTask<Void, Void, Cursor> {

		String condition = "";

		public SearchThreadsTask(String condition) {
			super();
			this.condition = condition;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			// Reads contain off the main thread, so the search uses whichever query result was
			// stored when it starts.
			ContactInfoProvider CIP = new ContactInfoProvider();
			return CIP.queryCursorForSearch(condition,
					(Cursor) contain.get("searchCursor"));
		}

		@Override
		protected void onPostExecute(Cursor cur) {
			if (adapter == null) {
				adapter = new GroupContactAdapter(context, cur,
						FragmentGroupAddContact.this);
				adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
				adapter.setCondition(condition);
			} else {
				// When the adapter already exists, the matches replace the current cursor and the
				// list returns to the top so the first match is visible.
				adapter.setCondition(condition);
				adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
				adapter.changeCursor(cur);
				adapter.notifyDataSetChanged();
				contactList.setSelection(0);
			}
		}
	}
}
