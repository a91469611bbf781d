/*
 * Shows the members of one contact group in a checkable list with search and an A–Z quick index
 * bar. The host activity fills it through initAdapter(list), which builds the visible rows and a
 * parallel list of first letters. Each row tap toggles a key in contactIds, and refreshBtnTxtCount
 * then updates the bottom buttons and the host title. For group "-1" the main button copies the
 * selected contacts into a chosen number group; for any other group it removes them on a worker
 * thread, and handler_remove then clears the selection and asks the host to reload. onAttach must
 * set fuhaoCallingId before the view is built, because findveiws reads it.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.ContactAdapter;
import com.dorvonor.numberportable.Adapter.GroupContactAdapter1;
import com.dorvonor.numberportable.bean.SelectContact;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar.OnQuickIndexSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentGroupAddContact1 extends BaseFragment implements
		 OnQuickIndexSelectedListener, OnScrollListener {

	/**
	 * Last letter pushed to the index bar, so setFocusItem runs only when the letter under the
	 * list top changes.
	 */
	private String showItem = "";
	private ListView contactList;
	private TextView letterTv;
	A_ZQuickIndexBar a_zQuickIndexBar;
	private EditText ET_Search;
	private ImageView btn_clean_search = null;

	Map<String, Object> contain = new HashMap<String, Object>();
	boolean isBatchMSG = false;
	/**
	 * When true, findveiws hides both the quick index bar and the search bar.
	 */
	boolean isRecent = false;
	boolean isFuhao = false;
	/**
	 * Selection keys, each "contactId,name,number" read from a row checkbox tag. Readers split on
	 * "," and skip any key that does not give exactly three parts. Being a set, a key tapped on
	 * twice is stored once.
	 */
	public Set<String> contactIds = new HashSet<String>();
	/**
	 * At most one pending timer; each scroll-state change cancels the old one so only the newest
	 * hides the letter.
	 */
	private Timer lockTimer;
	/**
	 * Last known scroll state; DisapearThread hides the letter only while this is idle.
	 */
	private int scrollState;
	/**
	 * Parallel to selectContacts as built by initAdapter(list): entry i is the index letter of row
	 * i, which onQuickIndexSelected uses to find positions.
	 */
	private List<String> headCharList = new ArrayList<String>();
	/**
	 * Rows currently shown; allSelectContacts below is the full source that search filters from.
	 */
	private ArrayList<SelectContact> selectContacts = new ArrayList<SelectContact>();
	private ArrayList<SelectContact> allSelectContacts = new ArrayList<SelectContact>();
	private DisapearThread disapearThread;

	public Context context;
	String fuhaoCallingId;
	String selectBtnName;
	Button add_group_menber_btn;
	Button send_msg_btn;
	LinearLayout layout_bottom;
	private FuHaoDBContentResolver resolver;
	RelativeLayout layout_body, relative_no_contact;
	View containView;
	TextView tv_no_contact;
	Button btn_add_contact;
	private DialogFactory dialogDelete = null;
	ArrayList<ViceNumberInfo> numberList=new ArrayList<ViceNumberInfo>();

	/**
	 * 点击列表项时切换联系人的选中状态
	 */
	OnItemClickListener contactClick = new OnItemClickListener() {
		// The checkbox tag is the selection key, so toggling the box and the set together keeps
		// row state and contactIds in step; the set is reached through the adapter's fragment
		// reference.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.item_checkbox);
			String contact_id_name_number = checkbox.getTag().toString();
			if (checkbox.isChecked()) {
				checkbox.setChecked(false);
				adapter.fragmentGroupAddContact.contactIds.remove(String.valueOf(contact_id_name_number));
			} else {
				checkbox.setChecked(true);
				adapter.fragmentGroupAddContact.contactIds.add(String.valueOf(contact_id_name_number));
			}
			refreshBtnTxtCount();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the fragment's lifetime; every provider, dialog and intent below uses it.
		context = activity;
		// Only this host supplies the group id and the "移出" label; with another host both stay
		// unset.
		if (activity instanceof ActivityFuHaoContactList1) {
			final ActivityFuHaoContactList1 parent = (ActivityFuHaoContactList1) activity;
			this.fuhaoCallingId = parent.fuhaoCallingId;
			selectBtnName = "移出";
		}
	}

	public Handler handler_remove = new Handler() {
		// Runs on the main thread after removeContact's worker finishes: the selection is dropped,
		// the host reloads the group, and the buttons reset to their plain labels.
		public void handleMessage(android.os.Message msg) {
			contactIds.clear();
			((ActivityFuHaoContactList1) context).runAsyncTask();
			refreshBtnTxtCount();
		}
	};

	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// findveiws must run first: initAdapter sets the adapter on contactList and isNotDate
		// changes layout_body, both found there.
		View view = findveiws();
		initAdapter();
		disapearThread = new DisapearThread();
		return view;
	}

	private View findveiws() {
		resolver = new FuHaoDBContentResolver(context);
		// Views are inflated and wired only once; later create-view calls return the same
		// containView, so listeners are not added twice and the selection survives.
		if (containView == null) {
			containView = inflateView(R.layout.layout_group_contact_list);

			dialogDelete = new DialogFactory();
			layout_body = (RelativeLayout) containView.findViewById(R.id.layout_body);
			relative_no_contact = (RelativeLayout) containView.findViewById(R.id.relative_no_contact);
			tv_no_contact = (TextView) containView.findViewById(R.id.tv_no_contactX);
			btn_add_contact = (Button) containView.findViewById(R.id.btn_add_contact);
			// title is read once here, so it must be set before the view is first created.
			String str = "\"" + title + "\"默认拨号分组为空，您可以";
			System.out.println(str + "===");
			tv_no_contact.setText(str);
			System.out.println(tv_no_contact.getText().toString());
			btn_add_contact.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the add-member screen for this group, passing the group id, screen
					// title and submit-button label.
					Intent iExp = new Intent(context,ActivityContactGroupAddContact.class);
					Bundle bundle = new Bundle();
					bundle.putString("fuhaoId", String.valueOf(fuhaoCallingId));
					String titleName = "添加成员";
					bundle.putString("titleName", titleName); // 标题
					String selectBtnName = "添    加";
					bundle.putString("selectBtnName", selectBtnName); // 提交按钮名
					iExp.putExtras(bundle);
					startActivity(iExp);
				}
			});
			layout_bottom = (LinearLayout) containView.findViewById(R.id.layout_bottom);
			layout_bottom.setVisibility(View.GONE);
			add_group_menber_btn = (Button) containView.findViewById(R.id.add_group_menber_btn);
			add_group_menber_btn.setBackgroundResource(R.drawable.selector_batch_button_1);
			// Group "-1" turns the button into "添加到", which copies the selection into a number
			// group; any other group uses it for removal.
			if (fuhaoCallingId.equals("-1")) {
				add_group_menber_btn.setText("添加到");
				selectBtnName="添加到";
				add_group_menber_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						final DialogFactory numberChooseDialog=new DialogFactory();
						//获取所有副号信息
						if (GuideProvider.getMainSmsState(context)) {
							numberList = NumberNameProvider.query(context);
						} else {
							numberList = ViceNumberProvider.getViceNumbers(context, -2);
						}
						final ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
						final ArrayList<ViceNumberInfo> shownNumbers = new ArrayList<ViceNumberInfo>();
						if (null != numberList) {
							for (ViceNumberInfo vice : numberList) {
								// datas and shownNumbers grow together, so a dialog position
								// indexes shownNumbers directly. Calling id "0" is listed only
								// when main SMS is on; e.g. ids [0,1,2] with it off give
								// shownNumbers [1,2], and position 0 picks id 1.
								if (!vice.CallingID.equals("0")) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("main", "副号" + vice.CallingID);
									map.put("minor", vice.Number);
									map.put("three", vice.Status ? "" : "已关机");

									datas.add(map);
									shownNumbers.add(vice);
								} else {
									if (GuideProvider.getMainSmsState(context)) {
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("main", vice.NickName);
										map.put("minor", vice.Number);
										map.put("three", vice.Status ? "" : "已关机");

										datas.add(map);
										shownNumbers.add(vice);
									}
								}
							}
						}
						OnItemClickListener itemClickListener=new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
								numberChooseDialog.dismissDialog();
								// Runs on the main thread: for each key it builds a row for the
								// picked number, rewrites the contact's stored number with that
								// group's prefix, then inserts the row. An empty name falls back
								// to the number and an empty id to "-1".
								for (String temp2 : contactIds) {
									String temp[] = temp2.split(",");
									// split drops trailing empty parts, so "5,Li," yields two
									// parts and is skipped, while "5,,138" yields three with an
									// empty name.
									if (temp == null || temp.length != 3) {
										continue;
									}
									String jubucontactid = temp[0];
									String jubuname = temp[1];
									String jubunumber = temp[2];
									FuHaoBean fuHaoBean = new FuHaoBean();
									fuHaoBean.setCallingId(shownNumbers.get(position).CallingID);
									fuHaoBean.setFuHaoNumber(shownNumbers.get(position).Number);
									fuHaoBean.setContactNumber(jubunumber);
									if (!TextUtils.isEmpty(jubuname)) {
										fuHaoBean.setContactName(jubuname);
									} else {
										fuHaoBean.setContactName(jubunumber);
									}
									if (!TextUtils.isEmpty(jubucontactid)) {
										fuHaoBean.setContactId(jubucontactid);
									} else {
										fuHaoBean.setContactId( "-1");
									}
									fuHaoBean.setFuHaoName(shownNumbers.get(position).NickName);
									ContactUtil.changNumberByNumber(context, jubunumber, GlobalData.getVicePre(fuHaoBean.getCallingId(), jubunumber));
									resolver.insert(fuHaoBean);
								}
								// After all inserts the selection is cleared and the host reloads
								// so the list reflects the new group rows.
								contactIds.clear();
								((ActivityFuHaoContactList1) context).runAsyncTask();
								refreshBtnTxtCount();
							}
						};
						numberChooseDialog.getDialogCancel(context, "请选择号码分组", datas, itemClickListener);
					}
				});
			} else {
				add_group_menber_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (context instanceof ActivityFuHaoContactList1) {
							// 下面是移出操作
							dialogDelete.getDialog(context, "移出成员","确定要移出" + contactIds.size() + "个联系人吗？","确定", "取消", new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogDelete.dismissDialog();
									removeContact();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogDelete.dismissDialog();
								}
							});
						}
					}
				});
			}
			send_msg_btn = (Button) containView.findViewById(R.id.send_msg_btn);
			send_msg_btn.setBackgroundResource(R.drawable.selector_batch_button);
			send_msg_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (context instanceof ActivityFuHaoContactList1) {
						// Nothing is sent with an empty selection.
						if (contactIds.size() > 0) {
							sendMsg();
						}
					}
				}
			});
			if (contactIds.size() == 0) {
				// Label at first build; refreshBtnTxtCount keeps it current afterwards.
				add_group_menber_btn.setText(selectBtnName);
			} else {
				add_group_menber_btn.setText(selectBtnName + "(" + contactIds.size() + ")");
			}

			contactList = (ListView) containView.findViewById(R.id.contactlist);
			contactList.setOnItemClickListener(contactClick);
			a_zQuickIndexBar = (A_ZQuickIndexBar) containView.findViewById(R.id.a_zQuickindexbar);
			a_zQuickIndexBar.setOnQuickIndexSelectedListener(this);
			if (isRecent) {
				a_zQuickIndexBar.setVisibility(View.GONE);
			}
			letterTv = (TextView) containView.findViewById(R.id.letterTv);
			ET_Search = (EditText) containView.findViewById(R.id.contact_search);
			// The hint takes the host's name for this group id.
			ET_Search.setHint("搜索 "+((ActivityFuHaoContactList1)context).getTitleName(fuhaoCallingId));
			
			FrameLayout layout_search_bar = (FrameLayout) containView.findViewById(R.id.layout_search_bar);
			if (isRecent) {
				layout_search_bar.setVisibility(View.GONE);
			}
			btn_clean_search = (ImageView) containView.findViewById(R.id.btn_clean_search);
			btn_clean_search.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ET_Search.setText("");
				}
			});
			contactList.setOnScrollListener(this);// 添加滑动监听事件

			ET_Search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every keystroke re-runs search; clearing the text restores the full list and
					// brings back the index bar, while any text hides it.
					if (s.length() == 0) {
						search(s.toString());
						a_zQuickIndexBar.setVisibility(View.VISIBLE);
						btn_clean_search.setVisibility(View.GONE);
					} else {
						a_zQuickIndexBar.setVisibility(View.GONE);
						btn_clean_search.setVisibility(View.VISIBLE);
						search(s.toString());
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

	private void removeContact() {
		// A copy is taken so the worker iterates a fixed list even if the user changes contactIds
		// meanwhile.
		final List<String> selectedIds = new ArrayList<String>(contactIds);
		new Thread() {
			@Override
			public void run() {
				FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(
						context);
				for (String temp2 : selectedIds) {
					String temp[] = temp2.split(",");
					if (temp == null || temp.length != 3) {
						continue;
					}
					String number = temp[2];
					// Rewrites the number with the calling-id "0" prefix, then deletes the group
					// rows for that number.
					ContactUtil.changNumberByNumber(context, number, GlobalData.getVicePre("0", number));
					fuHaoDBContentResolver.deleteFuHao(number);
				}
				
				// The worker cannot touch views, so it hands back to handler_remove on the main
				// thread.
				handler_remove.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * 发送短信
	 */
	private void sendMsg() {
		// Builds an SQL-style id list: keys "5,A,111" and "7,B,222" give "5,7," and then "(5,7)",
		// in set iteration order. No valid key means no screen is opened.
		String ids = "";
		for (String temp2 : contactIds) {
			String temp[] = temp2.split(",");
			if (temp == null || temp.length != 3) {
				continue;
			}
			String contactId = temp[0];
			ids += (contactId + ",");
		}
		if (ids.length() == 0) {
			return;
		}
		ids = "(" + ids.substring(0, ids.length() - 1) + ")";
		// Only the "chooseContactList" and "chooseContactID" entries of the result are passed to
		// the compose screen.
		HashMap<String, ArrayList<String>> hm = ContactProvider.getNumbersByContactIds(context, ids);
		Intent intent = new Intent(context,ActivityCreateMessage.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("chooseContactList", hm.get("chooseContactList"));
		bundle.putStringArrayList("chooseContactID", hm.get("chooseContactID"));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 联系人搜索
	 */
	private void search(String string) {
		// Empty text resets each contact's colorIndex to "-1,-1" and lists all contacts; other
		// text takes the provider's filtered list. Either way the list switches to search mode and
		// jumps to the top.
		selectContacts.clear();
		adapter.setCondition(string);
		if (!TextUtils.isEmpty(string)) {
			selectContacts = new ContactInfoProvider().queryCursorForSearch(string,allSelectContacts);
		} else {
			for (SelectContact sc : allSelectContacts) {
				sc.colorIndex = "-1" + "," + "-1";
				selectContacts.add(sc);
			}
		}
		adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
		adapter.setList(selectContacts);
		adapter.notifyDataSetChanged();
		contactList.setSelection(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshBtnTxtCount();
	}

	/**
	 * 更新按钮上显示的联系人数
	 */
	public void refreshBtnTxtCount() {
		// The title is updated only when the host is the group-list activity.
		ActivityFuHaoContactList1 afcl = null;
		if (getActivity() instanceof ActivityFuHaoContactList1) {
			afcl = (ActivityFuHaoContactList1) getActivity();
		}

		// The bottom bar is visible only while something is selected; labels carry the count, e.g.
		// "短信(3)".
		if (contactIds.size() == 0) {// 没有选中的联系人
			layout_bottom.setVisibility(View.GONE);
			if (afcl != null) {
				afcl.ChangeTitle(false,contactIds.size());
			}
			if (add_group_menber_btn != null) {
				add_group_menber_btn.setText(selectBtnName);
			}
			if (send_msg_btn != null) {
				send_msg_btn.setText("短信");
			}
		} else {// 联系人数量不为0
			layout_bottom.setVisibility(View.VISIBLE);
			if (afcl != null) {
				afcl.ChangeTitle(true,contactIds.size());
			}
			if (add_group_menber_btn != null) {
				add_group_menber_btn.setText(selectBtnName + "(" + contactIds.size() + ")");
			}
			if (send_msg_btn != null) {
				send_msg_btn.setText("短信" + "(" + contactIds.size() + ")");
			}
		}
		// Redraws rows so their checkboxes match contactIds.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化联系人
	 * 
	 * @param list
	 */
	public void initAdapter(ArrayList<SelectContact> list) {

		// allSelectContacts keeps every contact and count is the full size, including rows skipped
		// below.
		allSelectContacts = list;
		count = list.size();
		selectContacts.clear();
		headCharList.clear();
		for (SelectContact sc : list) {
			// Rows with neither pinyin nor number are not shown. The index letter is the
			// uppercased first pinyin letter, else the number's first character: "zhang" gives
			// "Z", an unnamed "138..." gives "1".
			if (TextUtils.isEmpty(sc.contactPinyin)
					&& TextUtils.isEmpty(sc.contactNumber)) {
				continue;
			}
			selectContacts.add(sc);
			headCharList.add(TextUtils.isEmpty(sc.contactPinyin) ? sc.contactNumber
					.substring(0, 1) : sc.contactPinyin.substring(0, 1).toUpperCase());
		}
		initAdapter();
	}

	public int count = 0;
	public String title = "";
	private GroupContactAdapter1 adapter;

	/**
	 * First call creates the adapter and attaches it to contactList; later calls reuse it and swap
	 * in selectContacts. Both paths reset to view mode and update the empty panel.
	 */
	public void initAdapter() {
		if (adapter == null) {
			adapter = new GroupContactAdapter1(context,selectContacts, this);
			adapter.setSelectMode(ContactAdapter.Contact_SEE_MODE);
			contactList.setAdapter(adapter);
		} else {
			adapter.setSelectMode(ContactAdapter.Contact_SEE_MODE);
			adapter.setList(selectContacts);
			adapter.notifyDataSetChanged();
		}
		isNotDate();
	}

	public void isNotDate() {
		// count starts at 0, so the empty-group panel shows until initAdapter(list) delivers at
		// least one contact.
		if (count > 0) {
			layout_body.setVisibility(View.VISIBLE);
			relative_no_contact.setVisibility(View.GONE);
		} else {
			layout_body.setVisibility(View.GONE);
			relative_no_contact.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onQuickIndexSelected(String s) {
		// y选中y+1 、y-1
		if (s.equals("#")) {
			// "#" jumps to the top first, then the letter lookup below still runs.
			contactList.setSelection(0);
		}
		String nextString = null;
		String beforString = null;
		// Neighbour letters come from char arithmetic; 'A'-1 is '@' and 'Z'+1 is '[', so at the
		// ends the neighbour falls back to the letter itself.
		char nextchar = s.charAt(0);
		nextchar++;
		char beforchar = s.charAt(0);
		beforchar--;
		if (nextchar != '[') {
			nextString = String.valueOf(nextchar);
		} else {
			nextString = s;
		}
		if (beforchar != '@') {
			beforString = String.valueOf(beforchar);
		} else {
			beforString = s;
		}
		if (headCharList != null) {
			// 当前大头针p
			int p = headCharList.indexOf(s);
			// 上一大头针p
			int p1 = headCharList.indexOf(beforString);
			// 下一大头针p
			int p2 = headCharList.indexOf(nextString);
			// Exact match selects p - 1. Otherwise only the two adjacent letters are tried: for
			// "C" with "B" first at index 4 the list moves to 5; else "D" at 9 moves to 10; with
			// neither, the list stays put.
			if (p != -1) { // 有当前大头针
				letterTv.setText(s);
				letterTv.setVisibility(View.VISIBLE);
				// Forced to idle so the pending DisapearThread will hide the letter one second
				// later.
				scrollState = OnScrollListener.SCROLL_STATE_IDLE;
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
				contactList.setSelection(p - 1);
			} else { // 没有当前大头针
				letterTv.setText(s);
				letterTv.setVisibility(View.VISIBLE);
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
				if (p1 != -1) {
					scrollState = OnScrollListener.SCROLL_STATE_IDLE;
					contactList.setSelection(p1 + 1);
				} else if (p2 != -1) {
					scrollState = OnScrollListener.SCROLL_STATE_IDLE;
					contactList.setSelection(p2 + 1);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reads the row after the first visible one; totalItemCount above 1 is required for that
		// row to exist.
		if (a_zQuickIndexBar.isShown()) {
			if (visibleItemCount != 0 && totalItemCount > 1) {
				String sort_key = selectContacts.get(firstVisibleItem + 1).contactPinyin;
				if (sort_key != null && sort_key.length() > 0) {
					letterTv.setText(String.valueOf(sort_key.charAt(0)).toUpperCase());
					// 获得当前字母
					if (("").equals(showItem) || !showItem.equals(letterTv.getText().toString())) {
						showItem = letterTv.getText().toString();
						a_zQuickIndexBar.setFocusItem(letterTv.getText().toString());
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Touch, fling and other states show the letter and restart a one-second LockTimerTask
		// that makes it invisible; idle instead posts DisapearThread, which removes it only if
		// still idle. Only fling marks the adapter as scrolling.
		this.scrollState = scrollState;
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 滚动停止
			if (a_zQuickIndexBar.isShown()) {
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
			}
			adapter.setScrolling(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 按住滚
			if (a_zQuickIndexBar.isShown()) {
				letterTv.setVisibility(View.VISIBLE);
				// 锁定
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
			// 抛
			adapter.setScrolling(true);
			if (a_zQuickIndexBar.isShown()) {
				letterTv.setVisibility(View.VISIBLE);
				// 锁定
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
				// 锁定
				if (lockTimer != null) {
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 锁定
	private class LockTimerTask extends TimerTask {

		@Override
		public void run() {
			// Timer tasks run off the main thread, so the hide is sent as message 0 to handler.
			handler.sendMessage(handler.obtainMessage(0));
		}

	}

	// 消失
	private class DisapearThread implements Runnable {

		@Override
		public void run() {
			// If scrolling started again within the delay, the letter stays.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				letterTv.setVisibility(View.GONE);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 0 makes the letter invisible if it is on screen; any other message goes to
			// the default handling.
			switch (msg.what) {
			case 0:
				if (letterTv.isShown()) {
					letterTv.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};

	private View inflateView(int resource) {
		// Inflated with no parent; the fragment base class places the returned view.
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
	}

	public GroupContactAdapter1 getAdapter() {
		return adapter;
	}

	public void setAdapter(GroupContactAdapter1 adapter) {
		this.adapter = adapter;
	}

	public Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			// Any message re-binds the current selectContacts to the list and refreshes the empty
			// panel.
			initAdapter();
		}
	};

}
