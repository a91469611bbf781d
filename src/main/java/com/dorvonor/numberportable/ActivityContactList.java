/*
 * Shows the device contacts in a list with an A–Z quick index bar, live search, and filtering by
 * group or vice number, plus a one-off batch rewrite of stored phone-number prefixes.
 * CurrentGroupID selects the data source: "-2" reads every contact from ContactInfoProvider's
 * shared matrix cursor, "-1" reads contacts outside any vice-number group, and any other value is
 * a calling id queried from the FuHao table. initAdapter builds the list from that source, and
 * SearchThreadsTask swaps in a filtered cursor whenever the search text changes. headCharList
 * holds a first letter for each row, so the index bar and onScroll can map between letters and
 * positions. onPause takes the ReentrantLock and sets stillinbg, and onResume releases it; the
 * reorganise task checks that flag to decide whether to show its result at once or leave it for
 * onResume.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.AdapterFuhaoListAdapter.LayoutFuhaoListAdapterBean;
import com.dorvonor.numberportable.Adapter.ContactAdapter;
import com.dorvonor.numberportable.bean.ContactContent;
import com.dorvonor.numberportable.bean.SelectContact;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GroupBean;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.DBTableDescribe;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.popupWindow.PopupWindowFactory;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.resolver.ContactContentResolver;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.utils.EventBroadCastReceiver;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar.OnQuickIndexSelectedListener;
import com.dorvonor.numberportable.view.ContactPopupWindow;
import com.isoft.contactmanager.FindBelongTo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActivityContactList extends Activity implements OnQuickIndexSelectedListener, OnScrollListener {
	private ListView contactList;
	private EditText ET_Search;
	private TextView letterTv;
	private ContactAdapter adapter;
	/**
	 * Rows built from the FuHao cursor when a vice-number group is shown; onScroll reads a row's
	 * pinyin from here when the list cursor has no "sort_key" column.
	 */
	private ArrayList<SelectContact> memeberList;
	/**
	 * First letter per list row, in row order, so indexOf(letter) gives the first row of that
	 * letter. The "-2" and "-1" loads replace it with the list from their query map. Vice-number
	 * loads clear and refill it in place, and only when it is already non-null.
	 */
	private List<String> headCharList;
	A_ZQuickIndexBar a_zQuickIndexBar;
	/**
	 * Last scroll state seen. DisapearThread hides the letter bubble only when this equals
	 * SCROLL_STATE_IDLE (0), which is why onQuickIndexSelected writes 0 before scheduling the
	 * hide.
	 */
	private int scrollState;
	/**
	 * One-shot timer that is recreated on each scroll-state change, so only the latest scroll
	 * schedules the hide. It fires LockTimerTask after 1000 ms.
	 */
	private Timer lockTimer;
	ContactAsyncTask dataSetUp;	// 查询联系数据集
	SearchThreadsTask task = null;
	private String showItem = "";	// 当前查看的联系人首字母
	private ImageView btn_clean_search = null;
	/**
	 * Result map of the last contact query, read under the keys "cursor", "headCharList" and
	 * "searchCursor". The count helpers and initAdapter overwrite it, and SearchThreadsTask fills
	 * it lazily when it is null.
	 */
	Map<String, Object> conatctMap = null;
	ImageButton btn_callManage = null;
	TextView btn_contactGroup = null;
	ImageButton btn_add_newcontact = null;
	private ContactGroupProvider ContactGprovier;
	ContactInfoProvider CIP = null;
	/**
	 * "-2" means all contacts and "-1" means ungrouped; any other value is a group or calling id.
	 * ContactAsyncTask parses it with Integer.valueOf, so it must stay a numeric string.
	 */
	public String CurrentGroupID = "-2" ;
	ContactPopupWindow cpw = null; 
	ContactPopupWindow GroupWindow = null;
	protected List<GroupBean> list;
	String[] menuItem = null;
	/**
	 * Contact id read by itemLongClick, deleteContact and notifyDataSetChangedOfPhoneAdapter.
	 * Those parse it with Integer.valueOf or Long.valueOf, so it must hold a numeric id before
	 * they run.
	 */
	String longClickID = null;
	String longClickName = null; 
	ContactPopupWindow contactNumbers = null;
	PopupWindow menu = null;
	private ImageView title_bar_img = null;
	private RelativeLayout title_bar_layout = null;
	private TextView tv_title_number = null;
	private DialogFactory dialogDelete = null;
	private DialogGuide loadingDialog = null;
	private RelativeLayout titleRela = null;
	private ImageView backNormal = null;
	private FrameLayout searchBackground = null;
	private TextView TV_no_contact = null;
	private Button btn_group_add = null;
	private RelativeLayout relative_no_contact = null;
	private DisapearThread disapearThread ;
	private RelativeLayout searchBar = null;
	private AsyncTask<Void, Void, Void> zlasynctask;
	private Dialog zhenglidialog;
	private View dialogview;
	/**
	 * True from onPause until onResume. The reorganise task's onPostExecute reads it to decide
	 * whether to show its completion dialog now or defer it.
	 */
	private boolean stillinbg = false;
	/**
	 * Set when the reorganise task finishes while the activity is paused. onResume then shows the
	 * completion dialog from mzlcount and mzlupdatecount1 and clears the flag.
	 */
	private boolean iszlok = false;
	/**
	 * Locked in onPause and unlocked in onResume. The reorganise task's synchronized(lock) block
	 * uses this object's intrinsic monitor, which works apart from lock() and unlock().
	 */
	private Lock lock = new ReentrantLock();
	DialogFactory dialogFactory2 = new DialogFactory();
	/**
	 * Set after opening a contact's detail screen, so the next onResume takes the full-reload path
	 * even when the search box still holds text.
	 */
	boolean isNeedTonormal = false;
	
	private ProgressBar prb;
	/**
	 * Map from phone number to calling id, loaded from a private file by getData. The reorganise
	 * task uses it for its second pass.
	 */
	private HashMap<String, String> listdata ;
	AdapterView.OnItemLongClickListener contactlistLongClick = new OnItemLongClickListener() {
		
		// Opens ActivityMessageOrDelete with request code 11, passing the row's "contact_id"
		// column and the saved scroll position. onActivityResult switches on the result code, so
		// the list refreshes only when that screen returns result code 11.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent  = new Intent(ActivityContactList.this,ActivityMessageOrDelete.class);
			intent.putExtra("groupId", CurrentGroupID);
			Cursor cur = (Cursor) contactList.getItemAtPosition(position);
			int contactID = cur.getInt(cur.getColumnIndex("contact_id"));
			intent.putExtra("position", contactID);
			intent.putExtra("mPosition", mPosition);
			startActivityForResult(intent, 11);
			
			return true;
		}
	};
	
	/**
	 * Contact details loaded by menu entry 5. notifyDataSetChangedOfPhoneAdapter reads this when
	 * result 999 comes back, so it must already be set at that point.
	 */
	ContactContent cc = null;
	AdapterView.OnItemClickListener itemLongClick = new AdapterView.OnItemClickListener(){

		// Menu positions: 0 call, 1 SMS, 2 edit, 3 delete, 4 postcard, 5 preferred call number.
		// Each branch also dismisses dialogFactory2.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(position){
				case 0:
					// 拨打电话
					ContactOperate.call(ActivityContactList.this, Integer.valueOf(longClickID),longClickName,contactList);
					dialogFactory2.dismissDialog();
					break;
				case 1:
					// 发送短信
					ContactOperate.SendMSG(ActivityContactList.this, Integer.valueOf(longClickID),longClickName,contactList);
					dialogFactory2.dismissDialog();
					break;
				case 2:
					// 编辑联系人
					Intent intent = new Intent(ActivityContactList.this,ActivityContactEditor1.class);
					Bundle bundle = new Bundle();
					bundle.putLong("contactId",Long.valueOf(longClickID));
					intent.putExtras(bundle);
					startActivity(intent);
					dialogFactory2.dismissDialog();
					break;
				case 3:
					//删除此联系人
					dialogDelete.getTwoButtonDialog(ActivityContactList.this, "删除联系人", "确定要删除  "+longClickName+"?",
							"确定", "取消", new OnClickListener(){

								@Override
								public void onClick(View arg0) {
									dialogDelete.dismissDialog();
									deleteContact(longClickID);
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogDelete.dismissDialog();
								}
							});
					dialogFactory2.dismissDialog();
					break;
				case 4:
					//明信片
					ContactOperate.SendPostCard(ActivityContactList.this, Integer.valueOf(longClickID), longClickName, contactList);
					dialogFactory2.dismissDialog();
					break;
				case 5:
					//设置首选呼叫号码
					 cc = new ContactContentResolver(ActivityContactList.this).prepare(Long.valueOf(longClickID));
					// A contact with one phone goes straight to the type screen with index 0; a
					// contact with several goes to the chooser first. Both use request code 999,
					// and the result is applied only when the result code returned is also 999.
					if(cc.phoneList != null && cc.phoneList.size() > 0){
						if(cc.phoneList.size() == 1){
							Intent intent1 = new Intent(ActivityContactList.this, ActivityDefaultsCallNumberSetType.class);
							intent1.putExtra("number", cc.phoneList.get(0).get("number"));
							intent1.putExtra("index", 0);
							intent1.putExtra("name", cc.nameMap.get("firstName"));
							intent1.putExtra("phoneList", cc.phoneList);
							intent1.putExtra("resultCode",999);
							startActivityForResult(intent1, 999);
						}else{
							Intent intent1 = new Intent(ActivityContactList.this,ActivityDefaultsCallNumberSet.class);
							intent1.putExtra("contactId",Long.valueOf(longClickID));
							intent1.putExtra("firstName", cc.nameMap.get("firstName"));
							intent1.putExtra("phoneList", cc.phoneList);
							startActivityForResult(intent1, 999);
							
						}
					}else{
						Toast.makeText(ActivityContactList.this, "请加添电话号码", Toast.LENGTH_SHORT).show();
					}
					dialogFactory2.dismissDialog();
					break;
			
			}
			
		}
		
	};
	View.OnClickListener contactClickListener  = new View.OnClickListener() {
		// Dispatches on view identity against the fields bound in findveiws; a view that matches
		// none of them does nothing.
		@Override
		public void onClick(View v) {
			if(v.equals(btn_add_newcontact)){
				//新建联系人
				Log.e("ljc", "//新建联系人");
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(ActivityContactList.this, BuriedPoint.NEWONE);
				MobclickAgent.onEvent(ActivityContactList.this, BuriedPoint.NEWONE);
				Intent intent = new Intent();
				intent.setClass(ActivityContactList.this, ActivityContactEditor1.class);
				// A group id and name are passed only for a real group, not for "-2" or "-1", so
				// the new contact's editor can preassign it.
				if(!CurrentGroupID.equals("-2") && !CurrentGroupID.equals("-1")){
					intent.putExtra("groupId", CurrentGroupID);
					intent.putExtra("groupName", btn_contactGroup.getText().toString());
				}
				startActivity(intent);
			}else if(v.equals(title_bar_layout)){
				// 显示群组
				
				list = CIP.queryAllGroups(ActivityContactList.this);
				if(!GuideProvider.getMainNumberState(ActivityContactList.this)){
					for(GroupBean gb : list){
						if("0".equals(gb.getGroupId())){
							list.remove(gb);
							break;
						}
					}
				}
				// Only the "-2" entry gets a fresh count here; other entries keep whatever count
				// queryAllGroups gave them.
				setGroupContactsCount(list);
				GroupWindow = new ContactPopupWindow(ActivityContactList.this, list, groupListItemClick,groupManageClick, handler,true);
				GroupWindow.showPOPBottom(titleRela);
				// The arrow flips up while the popup is open. The popup receives handler, and
				// message 2 on that handler sets the arrow back to the dropdown image.
				title_bar_img.setImageDrawable(getResources().getDrawable(R.drawable.h_dropup1));
			}else if(v.equals(btn_callManage)){
				// 通讯管理
				if(TextUtils.equals("-2", CurrentGroupID)){
					cpw = new ContactPopupWindow(ActivityContactList.this,new String[]{"编辑分组"},editGroupClick, null);
				}else{
					cpw = new ContactPopupWindow(ActivityContactList.this,new String[]{"编辑成员"},editGroupClick, null);
				}
				cpw.showPOPBottom2(btn_callManage);
			}else if(v.equals(btn_clean_search)){
				ET_Search.setText("");
			}else if(v.equals(backNormal)){
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				BackNormal();
			}else if(v.equals(btn_group_add)){
				// 添加成员
				if(CurrentGroupID.equals("-2")){
					Intent intent = new Intent(ActivityContactList.this, ActivityContactGroupAddContact.class);
					Bundle bundle = new Bundle();
					bundle.putString("groupId", CurrentGroupID);
					bundle.putString("titleName", "添加成员");
					bundle.putString("selectBtnName", "添    加");
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent iExp = new Intent(ActivityContactList.this, ActivityContactGroupAddContact.class);
					Bundle bundle = new Bundle();
					bundle.putString("fuhaoId",String.valueOf(CurrentGroupID));
					bundle.putString("titleName", "添加成员");
					bundle.putString("selectBtnName", "添    加");
					iExp.putExtras(bundle);
					startActivity(iExp);
				}
			}else if(v.equals(searchBackground)){
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				BackNormal();
			}
		}
	};
	
	OnItemClickListener menuItemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Closes the popup first, then opens one of five screens by position. Batch delete
			// uses request code 11, so its result code can trigger a refresh.
			cpw.dismiss();
			switch(position){
				case 0:
					// 副号通信录
					Intent    intent2    =    new    Intent(ActivityContactList.this,ActivityFuhaoList1.class);    
					startActivity(intent2);
					break;

				case 1:
					// 群发短信
					if(CurrentGroupID.equals("-2")){
						Intent intent = new Intent(ActivityContactList.this, ActivityContactGroupAddContact.class);
						intent.putExtra("groupId",CurrentGroupID);
						intent.putExtra("titleName", "群发短信");
						intent.putExtra("selectBtnName", "群发");
						intent.putExtra("isBatchMSG", true);
						startActivity(intent);
					}else{
						Intent intent = new Intent(ActivityContactList.this, ActivityBatchMessage.class);
						intent.putExtra("groupId", CurrentGroupID);
						startActivity(intent);
					}
					break;
				case 2:
					// 批量删除
					Intent intent = new Intent(ActivityContactList.this, ActivityBatchContactDel.class);
					intent.putExtra("groupId", CurrentGroupID);
					startActivityForResult(intent, 11);
					break;
				case 3:
					// 添加成员
					Intent iExp = new Intent(ActivityContactList.this, ActivityContactGroupAddContact.class);
					Bundle bundle = new Bundle();
					bundle.putString("groupId", CurrentGroupID);
					bundle.putString("titleName", "添加成员");
					bundle.putString("selectBtnName", "添    加");
					iExp.putExtras(bundle);
					startActivity(iExp);
					break;
				case 4:
					// 移除成员
					Intent iExp1 = new Intent(ActivityContactList.this, ActivityContactGroupRemoveContact.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("groupId", CurrentGroupID);
					bundle1.putString("titleName", "删除成员");
					bundle1.putString("selectBtnName", "移    除");
					iExp1.putExtras(bundle1);
					startActivity(iExp1);	
					break;
			}
		}
	};
	
	AdapterView.OnItemClickListener editGroupClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores the clicked position. For "-2" it opens the vice-number list; otherwise it
			// loads the FuHao info for the current id and opens that group's member screen.
			// bean.count_TxtValue is parsed as an int, so it must be numeric.
			cpw.dismiss();
			Log.e("ljc", "//编辑分组");
			BuriedPoint.getInstance();
			BuriedPoint.goToMaidian(ActivityContactList.this, BuriedPoint.EDITGROUP);
			MobclickAgent.onEvent(ActivityContactList.this, BuriedPoint.EDITGROUP);
			if(CurrentGroupID.equals("-2")){
				// 副号通信录
				Intent    intent2    =    new    Intent(ActivityContactList.this,ActivityFuhaoList1.class);    
				startActivity(intent2);	
			}else{
				// 跳转到副号编辑界面
				LayoutFuhaoListAdapterBean bean = CIP.getFuhaoInfoById(ActivityContactList.this, CurrentGroupID);
				Intent iExp = new Intent(ActivityContactList.this, ActivityFuHaoContactList1.class);
				Bundle bundle = new Bundle();
				bundle.putString("fuhaoCallingId",bean.id);
				bundle.putString("titleName", bean.name_TxtValue);
				bundle.putString("selectBtnName", "更改为");
				bundle.putInt("count", Integer.parseInt(bean.count_TxtValue));
				iExp.putExtras(bundle);
				startActivity(iExp);
			}
		}
		
	};
	
	
	OnItemClickListener groupListItemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's group id comes from the text of tv_item3. The matching GroupBean's name is
			// split on spaces, and the second token, if any, becomes the number shown in the
			// title; for example a name "Alpha Beta" shows "Beta", and a name without a space
			// hides the number view.
			TextView tv = (TextView) view.findViewById(R.id.tv_item3);
			TextView view1 = (TextView) view.findViewById(R.id.tv_item);
			String groupID = (String) tv.getText();
			String callNumber = null;
			for(GroupBean info:list){
				if(groupID.equals(info.getGroupId())){
					String[] split = info.getGroupName().split(" ");
					if(split.length > 1){
						callNumber = split[1];
					}
					break;
				}
			}
			// initAdapter switches the list and records the id in CurrentGroupID first. For a real
			// group, the hint it sets is then replaced by the in-group search hint below.
			initAdapter(groupID);
			GroupWindow.dismiss();
			if(groupID.equals("-2")) {
				btn_contactGroup.setText("联系人");
				tv_title_number.setVisibility(View.GONE);
			} else if(groupID.equals("-1")){
				btn_contactGroup.setText("未分组");
				tv_title_number.setVisibility(View.GONE);
			} else {
				String name = CIP.getGroupNameById(ActivityContactList.this, groupID);
				ET_Search.setHint("在" + name + "内搜索");
				btn_contactGroup.setText(name);
				if(callNumber != null){
					tv_title_number.setVisibility(View.VISIBLE);
					tv_title_number.setText(callNumber);
				}else{
					tv_title_number.setVisibility(View.GONE);
				}
				
			}
		}
	};
	
	View.OnClickListener groupManageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens group management and closes the group popup.
			Intent intent = new Intent(ActivityContactList.this, ActivityContactGroup.class);
			startActivity(intent);
			GroupWindow.dismiss();
		}
	};
	
	/**
	 * Registers this activity in EventBroadCastReceiver.baseActivities and wires up the views. The
	 * list itself is first filled by onResume, which runs ContactAsyncTask.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contact_list);
		EventBroadCastReceiver.baseActivities.add(this);
		CIP = new ContactInfoProvider();
		ContactGprovier = new ContactGroupProvider(ActivityContactList.this);
		menuItem =  getResources().getStringArray(R.array.contactLongClickItem);
		findveiws();
		disapearThread = new DisapearThread();
		PushAgent.getInstance(this).onAppStart(); // 统计应用启动数据
	}
	
	/**
	 * Paired with asycnunl across onPause and onResume. A failure from lock() is caught and
	 * printed, so stillinbg is not set in that case.
	 */
	private void asycnl(){
		try{
		lock.lock();
		stillinbg = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * stillinbg is cleared before unlock(). On the first onResume no lock is held, and
	 * ReentrantLock.unlock then throws IllegalMonitorStateException; the catch absorbs it, and the
	 * flag is already false by then.
	 */
	private void asycnunl() {
		try{
		stillinbg = false;
		lock.unlock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void findveiws() {
		// Must run after setContentView, since every field here is looked up from that layout. All
		// buttons share contactClickListener.
		contactList = (ListView)findViewById(R.id.contactlist);				// 联系人列表
		a_zQuickIndexBar = (A_ZQuickIndexBar)findViewById(R.id.a_zQuickindexbar);	
		a_zQuickIndexBar.setOnQuickIndexSelectedListener(this);
		letterTv = (TextView)findViewById(R.id.letterTv);
		ET_Search = (EditText)findViewById(R.id.contact_search);
		btn_clean_search = (ImageView)findViewById(R.id.btn_clean_search);
		contactList.setOnScrollListener(this);
		btn_callManage = (ImageButton)findViewById(R.id.btn_call_manage);
		btn_contactGroup = (TextView)findViewById(R.id.btn_contactGroup);
		title_bar_layout = (RelativeLayout)findViewById(R.id.title_bar_layout);
		title_bar_img = (ImageView)findViewById(R.id.title_bar_img);
		tv_title_number = (TextView)findViewById(R.id.tv_title_number);
		btn_add_newcontact = (ImageButton)findViewById(R.id.btn_add_newcontact);
		titleRela = (RelativeLayout)findViewById(R.id.layout_title);
		backNormal = (ImageView)findViewById(R.id.back_normal);
		searchBackground = (FrameLayout)findViewById(R.id.search_bg);
		TV_no_contact = (TextView)findViewById(R.id.tv_no_contact);
		btn_group_add = (Button)findViewById(R.id.btn_add_contact);
		relative_no_contact = (RelativeLayout)findViewById(R.id.relative_no_contact);
		searchBar = (RelativeLayout)findViewById(R.id.layout_search_bar);
		// 绑定事件的监听 
		btn_add_newcontact.setOnClickListener(contactClickListener);
		title_bar_layout.setOnClickListener(contactClickListener);
		btn_callManage.setOnClickListener(contactClickListener);
		btn_clean_search.setOnClickListener(contactClickListener);
		backNormal.setOnClickListener(contactClickListener);
		btn_group_add.setOnClickListener(contactClickListener);
		searchBackground.setOnClickListener(contactClickListener);
		ET_Search.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocusable) {
				// Gaining focus with an empty search box switches to search mode: the title bar
				// and index bar hide, the overlay and back arrow show, and setParams(true) narrows
				// the margins. With text already present, the layout stays as it is.
				if(isFocusable){
					// 如果搜索框的中的字是空
					if(ET_Search.getText().toString().length() == 0){
						titleRela.setVisibility(View.GONE);
						searchBackground.setVisibility(View.VISIBLE);
						backNormal.setVisibility(View.VISIBLE);
						a_zQuickIndexBar.setVisibility(View.GONE);
						setParams(true);
					}
				}
			}
		});
		contactList.setOnItemLongClickListener(contactlistLongClick);
		contactList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// The number from the visible contact_number view is put in first but then
				// overwritten by the cursor value, so the cursor's number is what the detail
				// screen receives, under both "number" and "originNumber".
				Cursor cur = (Cursor) contactList.getItemAtPosition(position);
				TextView num = (TextView) v.findViewById(R.id.contact_number);
				int contactID = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));
				Intent intent = new Intent(ActivityContactList.this, ActivityCallDetail.class);
				if(num.isShown()){
					intent.putExtra("number", num.getText().toString());
				}
				String number = null;
				// The all-contacts cursor has Phone.NUMBER. FuHao cursors lack it, so the lookup
				// fails and the catch reads their "contact_number" column instead.
				try {
					number = cur.getString(cur.getColumnIndex(Phone.NUMBER));
				} catch (Exception e) {
					number = cur.getString(cur.getColumnIndex("contact_number"));
				}
				intent.putExtra("number", number);
				intent.putExtra("originNumber", number);
				intent.putExtra("contactId", contactID);
				intent.putExtra("showType", 0);
				intent.putExtra("groupId", CurrentGroupID);
				startActivity(intent);
				// Makes the next onResume reset the search layout and reload the list completely.
				isNeedTonormal = true;
			}
			
		});
		ET_Search.addTextChangedListener(SearchTextWatcher);
		loadingDialog = new DialogGuide(this);
		dialogDelete = new DialogFactory();
	}
	
	/**
	 * true puts the search field in search mode, with a zero left margin and the small icon
	 * margin. false restores the dimen margins and also clears focus. The layout params are
	 * written back because editing them alone does not relayout the views.
	 */
	public void setParams(boolean bool){
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ET_Search.getLayoutParams();
		ImageView imgSearch = (ImageView) findViewById(R.id.imgSearch);
		RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams)imgSearch.getLayoutParams();
		if(bool){
			param.leftMargin = 0;
			param2.leftMargin = (int)getResources().getDimension(R.dimen.msg_icon_search_margingleft_s);
		}else{
			param.leftMargin = (int) getResources().getDimension(R.dimen.msg_et_margingleft);
			param2.leftMargin = (int)getResources().getDimension(R.dimen.msg_icon_search_margingleft);
			ET_Search.clearFocus();
		}
		ET_Search.setLayoutParams(param);
		imgSearch.setLayoutParams(param2);
	}
	
	
	/**
	 * Shows a loading dialog and works on a background thread. The thread parses longClickID
	 * rather than the parameter; the menu caller passes that same field.
	 */
	private void deleteContact(final String contactID) {
		loadingDialog.showFreeLoading(getWindowManager(), "删除联系人中，请稍候...");
		new Thread(){
			public void run() {
				super.run();
				int contactID = Integer.valueOf(longClickID);
				// The phones are read before removeContact, since the FuHao cleanup below needs
				// this contact's numbers.
				List<HashMap<String, String>> numbers = new ContactContentResolver(ActivityContactList.this).preparePhones(contactID);
				ContactProvider.removeContact(ActivityContactList.this, longClickID);
				FuHaoDBContentResolver contentResolver = new FuHaoDBContentResolver(ActivityContactList.this);
				// With several phones, the normalised numbers become a parenthesised list; for
				// example "111" and "222" give ",111,222", then "111,222", then "(111,222)".
				// Numbers that normalise to "" are skipped.
				if(numbers.size()>1){
					String nums = "";
					for(HashMap<String, String> hh : numbers){
						if(!ContactUtil.getNumber(hh.get("number")).equals("")){
							nums = nums+","+ContactUtil.getNumber(hh.get("number"));
						}
					}
					nums = "("+nums.substring(1, nums.length())+")";
					contentResolver.deleteFuHaos(nums);
				}else if(numbers.size() == 1){
					String number = numbers.get(0).get("number");
					String num = ContactUtil.getNumber(number);
					if(!num.equals("")){
						contentResolver.deleteFuHao(num);
					}
				}
				// Rebuilds the shared contacts table on this worker thread. Message 1 then lets
				// the UI thread dismiss the loading dialog and reload the list.
				ContactRefresh();
				handler.sendEmptyMessage(1);
			}
		}.start();
	}
	private Handler handler = new Handler(){
		// Runs on the main thread. what 0 hides the letter bubble (sent by LockTimerTask), 1
		// finishes a delete, and 2 resets the title arrow.
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// 消隐提示信息（断分字母）
			case 0:
				if(letterTv.isShown()){
					letterTv.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				loadingDialog.dismiss();
				refreshContact();
				break;
			case 2:
				title_bar_img.setImageResource(R.drawable.h_dropdown1);
				break;
			default:
				super.handleMessage(msg);
			}
		};
	};
	
	
	/**
	 * First visible row, saved when scrolling stops. initAdapter restores the list to it, and the
	 * long-click screen receives it.
	 */
	private int mPosition = 0;
	
	/**
	 * Sets a member count on each group: id "0" counts the all-contacts query, "-1" counts
	 * contacts outside the id list, and any other id is counted from the group table. It
	 * overwrites conatctMap as it goes.
	 */
	private void setGroupContactCount(List<GroupBean> list) {
		for (GroupBean groupBean : list) {
			if(groupBean.getGroupId().equals("0")){
				conatctMap = CIP.queryContactForSee(ActivityContactList.this,ContactInfoProvider.contactsTableMatrixCursor);
				Cursor cur = (Cursor) conatctMap.get("cursor");
				groupBean.setGroupCount(String.valueOf(cur.getCount()));
			}else if(groupBean.getGroupId().equals("-1")){
				String contactIDs = CIP.GetContactIDsByIDS(ActivityContactList.this);
				conatctMap = CIP.queryContactByContactIDsNotIn(this, contactIDs);
				Cursor cur = (Cursor) conatctMap.get("cursor");
				groupBean.setGroupCount(String.valueOf(cur.getCount()));
			}else{
				int  count = ContactGprovier.queryContactCountFromGroupInGroupTable(groupBean.getGroupId());
				groupBean.setGroupCount(String.valueOf(count));
			}
		}
		return;
	}
	
	/**
	 * Only entries whose id is "-2" receive a count, taken from the all-contacts query; this also
	 * replaces conatctMap.
	 */
	private void setGroupContactsCount(List<GroupBean> list){
		for (GroupBean groupBean : list) {
			if(groupBean.getGroupId().equals("-2")){
				conatctMap = CIP.queryContactForSee(ActivityContactList.this,ContactInfoProvider.contactsTableMatrixCursor);
				Cursor cur = (Cursor) conatctMap.get("cursor");
				groupBean.setGroupCount(String.valueOf(cur.getCount()));
			}
		}
	}
	/**	group 分组的id
	 * @param groupId
	 */
	private void initAdapter(String groupId) {
		// Loads the cursor and headCharList for groupId, then installs a new ContactAdapter in see
		// mode and restores mPosition. "-2" reads the shared matrix cursor, "-1" refreshes the
		// FuHao table and takes contacts outside it, and other ids query FuHao rows for that
		// calling id.
		int count = 0;
		Cursor cur;
		Log.v("YQS", " initAdapter  groupId = " + groupId );
		if(groupId.equals("-2")){
			conatctMap = CIP.queryContactForSee(ActivityContactList.this,ContactInfoProvider.contactsTableMatrixCursor);
			cur = (Cursor)conatctMap.get("cursor");
			headCharList = (List<String>) conatctMap.get("headCharList");
		}else if(groupId.equals("-1")){   //未分组
			ContactGroupProvider contactGroupProvider = new ContactGroupProvider(this);
			contactGroupProvider.refreshFuhaoTable();
			Map<String, Object> contain = contactGroupProvider.fuhaoContactsNotIn(null);
			cur = (Cursor) contain.get("cursor");
			headCharList = (List<String>) contain.get("headCharList");
		}else{   //可以看到副号
			FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(this);
			cur = fuHaoDBContentResolver.queryFuHaoByCallingIdOfContartAndStrangers(groupId,null);
			memeberList = setSelectContactListValue1(cur, groupId);
			// Each member adds the uppercased first letter of its pinyin, or the first character
			// of its number when it has no pinyin; for example pinyin "zhang" gives "Z". Members
			// with neither value are skipped.
			if(headCharList != null){
				headCharList.clear();
				for(SelectContact sc : memeberList){
					if(!TextUtils.isEmpty(sc.contactPinyin) || !TextUtils.isEmpty(sc.contactNumber)){
						headCharList.add(TextUtils.isEmpty(sc.contactPinyin) ? sc.contactNumber.substring(0, 1) : sc.contactPinyin.substring(0, 1).toUpperCase());
					}
				}
			}
		}
		adapter = new ContactAdapter(ActivityContactList.this, cur);
		adapter.setSelectMode(ContactAdapter.Contact_SEE_MODE);
		contactList.setAdapter(adapter);
		contactList.setSelection(mPosition);
		
		if(cur != null){
			count = cur.getCount();
		}
		// The hint shows the row count, for example 12 rows give "搜索12个联系人". CurrentGroupID is
		// assigned before setNoContact because setNoContact branches on it.
		ET_Search.setHint("搜索" + count + "个联系人");
		CurrentGroupID = groupId;
		
		if(count<1){
			setNoContact(true);
		}else{
			setNoContact(false);
		}
	}

	/**
	 * Turns each FuHao row into a SelectContact, filled from GlobalData.contactsIdNumberMap keyed
	 * by number. The array slots are 0 id, 1 name, 2 photo id and 3 pinyin. An empty name or
	 * pinyin, or an unknown number, falls back to the number itself. Reading leaves the cursor
	 * past its last row; a null cursor yields an empty list.
	 */
	private ArrayList<SelectContact> setSelectContactListValue1(Cursor cur, String cellId) {
		ArrayList<SelectContact> selectContacts1 = new ArrayList<SelectContact>();
		if(cur != null){
			while(cur.moveToNext()){
				SelectContact s = new SelectContact();
				s.contactNumber = cur.getString(cur.getColumnIndex("contact_number"));
				Object[] strs = GlobalData.contactsIdNumberMap.get(s.contactNumber);
				if(strs != null){
					s.photo_id = Integer.parseInt("" + strs[2]);
					String py = "" + strs[3];
					if(TextUtils.isEmpty(py)){
						s.contactPinyin = s.contactNumber;
					}else{
						s.contactPinyin = py;
					}
					s.contact_id = Integer.parseInt("" + strs[0]);
					String name = "" + strs[1];
					if(TextUtils.isEmpty(name)){
						s.conatactName = s.contactNumber;
					}else{
						s.conatactName = name;
					}
				}else{
					s.conatactName = s.contactNumber;
					s.contactPinyin = s.contactNumber;
				}
				s.calling_id = cellId;
				// Both columns write fuhaonameValue. "fu_hao_name" is checked second, so it wins
				// when a cursor has both.
				if(cur.getColumnIndex("fu_hao_number") != -1){
					s.fuhaonameValue = cur.getString(cur.getColumnIndex("fu_hao_number"));
				}
				if(cur.getColumnIndex("fu_hao_name") != -1){
					s.fuhaonameValue = cur.getString(cur.getColumnIndex("fu_hao_name"));
				}
				selectContacts1.add(s);
			}
			return selectContacts1;
		}
		return selectContacts1;
	}
	
	/**
	 * An empty list hides the index bar, search bar and list, and shows the placeholder. "-2" and
	 * "-1" get the system message without the add button; real groups get the group message with
	 * it.
	 */
	private void setNoContact(boolean isNoContact) {
		String groupNo = getResources().getString(R.string.group_no_contact);
		String systemNo = getResources().getString(R.string.no_contact);
		
		if(isNoContact){
			a_zQuickIndexBar.setVisibility(View.GONE);
			searchBar.setVisibility(View.GONE);
			contactList.setVisibility(View.GONE);
			relative_no_contact.setVisibility(View.VISIBLE);
			if(CurrentGroupID.equals("-2") || CurrentGroupID.equals("-1")){
				TV_no_contact.setText(systemNo);
				btn_group_add.setVisibility(View.GONE);
			}else{
				TV_no_contact.setText(groupNo);
				btn_group_add.setVisibility(View.VISIBLE);
				
			}
		}else{
			a_zQuickIndexBar.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.VISIBLE);
			relative_no_contact.setVisibility(View.GONE);
			contactList.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 快速索引条
	 */
	@Override
	public void onQuickIndexSelected(String s) {
		// "#" jumps to row 0 first and then goes through the same lookup. The neighbours are the
		// previous and next characters; '@' comes before 'A' and '[' after 'Z', so at either end
		// the neighbour is the letter itself.
		if(s.equals("#")){
			contactList.setSelection(0);
		}
		char nc = s.charAt(0);   
		char nextchar = (char) ((nc)+ 1);   
		char bc = s.charAt(0);   
		char beforchar = (char) ((bc) - 1);   
		String nextString = null;   
		String beforString = null;  
		if(nextchar!='[')   
		    nextString=String.valueOf(nextchar);   
		else   
		    nextString=s;   
		if(beforchar!='@')   
			beforString = String.valueOf(beforchar);   
		else   
			beforString=s; 
		if(headCharList != null){
			int p = headCharList.indexOf(s);
			int beforP = headCharList.indexOf(beforString);
			int nextP = headCharList.indexOf(nextString);
			if(p != -1){
				letterTv.setText(s);
				letterTv.setVisibility(View.VISIBLE);
				// 0 is SCROLL_STATE_IDLE, so the DisapearThread posted below does hide the bubble
				// after 1000 ms.
				scrollState = 0;
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
				contactList.setSelection(p);
			}else{
				letterTv.setText(s);
				letterTv.setVisibility(View.VISIBLE);
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
				// If the letter has no rows, the list goes to one past the first row of the
				// previous letter, or else one past the first row of the next letter. For example,
				// "C" with no rows and "B" first at 5 selects 6. If neither exists, the selection
				// stays where it is.
				if(beforP != -1){
					scrollState = 0;
					contactList.setSelection(beforP+1);
				}else if(nextP != -1){
					scrollState = 0;
					contactList.setSelection(nextP+1);
				}
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
		// Runs only while the index bar is shown. It reads the row after the first visible one and
		// takes the first character of its "sort_key", falling back to memeberList for FuHao
		// cursors. It moves the index bar's focus only when that letter differs from showItem.
		if(a_zQuickIndexBar.isShown()){
			if (visibleItemCount != 0 && totalItemCount >1) {
				
				Cursor rowCursor = (Cursor) view.getAdapter().getItem(firstVisibleItem + 1);
				String sort_key = null;
				try{
					sort_key = rowCursor.getString(rowCursor.getColumnIndex("sort_key"));
				}catch(Exception e){
					sort_key = memeberList.get(firstVisibleItem + 1).contactPinyin;
				}
				if(sort_key != null && sort_key.length()>0){
					letterTv.setText(	String.valueOf(sort_key.charAt(0)).toUpperCase());	
					if("".equals(showItem) || !(showItem.equals(letterTv.getText().toString()))){		
						showItem = letterTv.getText().toString();
						a_zQuickIndexBar.setFocusItem(letterTv.getText().toString());
					}
				}
			}
		}
		
	}
	
	/**
	 * 滚动监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Touch, fling and other non-idle states show the bubble and restart the 1000 ms
		// LockTimerTask. Idle schedules DisapearThread and saves the first visible row. The
		// adapter is put in scrolling mode only while flinging.
		this.scrollState = scrollState;
		switch(scrollState){
		case OnScrollListener.SCROLL_STATE_FLING:
			if(a_zQuickIndexBar.isShown()){
				letterTv.setVisibility(View.VISIBLE);
				if(lockTimer != null){
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
			adapter.setScrolling(true);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			if(a_zQuickIndexBar.isShown()){
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
			}
			mPosition = contactList.getFirstVisiblePosition();
			adapter.setScrolling(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if(a_zQuickIndexBar.isShown()){
				letterTv.setVisibility(View.VISIBLE);
				if(lockTimer != null){
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
			adapter.setScrolling(false);
			break;
		default:
			if(a_zQuickIndexBar.isShown()){
				letterTv.setVisibility(View.VISIBLE);
				if(lockTimer != null){
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens a one-item exit popup. Back in search mode clears the text, restores
        // the normal layout and is consumed; with the title bar visible, the method returns false.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            hiddenKeyBoard();
        	menuPopWindow = new PopupWindowFactory();
        	int[] imgs = {R.drawable.h_menu_quit};
        	menuPopWindow.getBottomMenuPopupWindow(this, contactList, imgs, new String[]{"退出"}, MenuItemClick, true);
        	return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(titleRela.isShown()){
        		return false;
        	}else{
        		ET_Search.setText("");
            	BackNormal();
            	return true;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private PopupWindowFactory menuPopWindow;
	/**
	 * 隐藏键盘
	 */
	private void hiddenKeyBoard(){
		// Uses the search field's window token, so it works whichever view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ET_Search.getWindowToken(), 0);
	}
	OnItemClickListener MenuItemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			menuPopWindow.dismissPopupWindow();
			switch(position){
			case 0:
				ShowExit();
			break;
			}
		
		}
	};
	
	/**
	 * Public so other code can post to it. Any message reloads the list for the current group on
	 * the main thread.
	 */
	public Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			initAdapter(CurrentGroupID);
		}
	};
	
	/**
	 * Runs on the Timer's own thread, so it posts message 0 to handler rather than touching
	 * letterTv directly.
	 */
	private class LockTimerTask extends TimerTask{

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage(0));
		}
		
	}
	
	TextWatcher SearchTextWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text cancels any running search and reloads the unfiltered list. Other text
			// cancels the previous task and starts a new one; AsyncTask skips onPostExecute for a
			// task cancelled before it completes, so an earlier keystroke's results do not
			// overwrite later ones.
			if(s.length() == 0){
				if(task != null){
					task.cancel(true);
				}
				initAdapter(CurrentGroupID);
				a_zQuickIndexBar.setVisibility(View.GONE);
				btn_clean_search.setVisibility(View.GONE);
				searchBackground.setVisibility(View.VISIBLE);
			}else{
				searchBackground.setVisibility(View.GONE);
				btn_clean_search.setVisibility(View.VISIBLE);
				a_zQuickIndexBar.setVisibility(View.GONE);
				if(task == null){
					task = new SearchThreadsTask(s.toString());
					task.execute();
				}else{
					task.cancel(true);
					task = new SearchThreadsTask(s.toString());
					task.execute();
				}
				
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	
	/** 展示退出的对话框 */
	private void ShowExit(){
		// Confirming finishes UserGuideActivity's live instance, if there is one, and then this
		// activity; cancelling only closes the dialog.
		dialogDelete.getTwoButtonDialog(this, getString(R.string.exit), 
				getString(R.string.exit_app), 
				getString(R.string.yes), 
				getString(R.string.no), 
				new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try{
						if(UserGuideActivity.instance != null && !UserGuideActivity.instance.isFinishing()){
							UserGuideActivity.instance.finish();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					ActivityContactList.this.finish();
					dialogDelete.dismissDialog();
				}
			}, 
			new View.OnClickListener(){

				public void onClick(View v) {
					dialogDelete.dismissDialog();
				}
			});
	}
	
	@Override
	protected void onResume() {
		// Offers the reorganise dialog once per activity instance, when type-1 vice numbers exist,
		// the location of the main number starts with the tested prefix, and the done flag is not
		// yet saved. zhenglidialog staying non-null afterwards blocks a repeat.
		super.onResume();
		String mainNumber = SettingUtil.getMainNumber(this);
		String addressByNumber = FindBelongTo.getAddressByNumber(mainNumber, this);
		if(ViceNumberProvider.getViceNumbers(this, 1).size()>0 && addressByNumber.startsWith("广东") && !GuideProvider.getIsDHTTOYKDH(this)){
			if(zhenglidialog == null ){
				showZLDialog();
			}
		}
		MobclickAgent.onResume(this);
		String s = ET_Search.getText().toString();
		
		// An empty search box, or a return from the detail screen, takes the full-reload path.
		// Otherwise the per-group data is refreshed and the current text is searched again.
		if(s.length() == 0 || isNeedTonormal){
			System.out.println("sss");
			isNeedTonormal = false;
			BackNormal();
			title_bar_img.setImageResource(R.drawable.h_dropdown1);
			dataSetUp = new ContactAsyncTask();
			dataSetUp.execute();
		}else{
			System.out.println("vvvv");
			initData(CurrentGroupID);
			if(task == null){
				task = new SearchThreadsTask(s.toString());
				task.execute();
			}else{
				task.cancel(true);
				task = new SearchThreadsTask(s.toString());
				task.execute();
			}
		}
		// Releases the lock taken in onPause and clears stillinbg before the deferred reorganise
		// result is checked.
		asycnunl();
		// Shows the result of a reorganise run that finished while paused, using the totals the
		// task saved.
		if(iszlok){
			iszlok = false;
			prb.setProgress(mzlcount);
			if(zhenglidialog != null && zhenglidialog.isShowing()){
				zhenglidialog.dismiss();
			}
			zhenglidialog = new Dialog(this, R.style.style_loading);
			dialogview = getLayoutInflater().inflate(R.layout.layout_show_loading, null);
			ImageView loadingView = (ImageView) dialogview.findViewById(R.id.SettingLoadingImgeView);
			
			loadingView.setImageResource(R.drawable.loading_img_complete);
			TextView tvContent = (TextView) dialogview.findViewById(R.id.tvContent);
			tvContent.setText("整理完成，已整理"+mzlupdatecount1+"人");
			zhenglidialog.setContentView(dialogview);
			zhenglidialog.show();
			// Starts ContactThread to rebuild the contacts table, waits 2000 ms, then saves the
			// done flag, reloads the list and shows a tip dialog that closes on touch.
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					try {
						ContactThread cd = new ContactThread();
						cd.start();
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					iszlok = false;
					if(zhenglidialog != null && zhenglidialog.isShowing()){
						zhenglidialog.dismiss();
						GuideProvider.saveisDHTTOYKDH(ActivityContactList.this, true);
						refreshContact();
						zhenglidialog = new Dialog(ActivityContactList.this,R.style.DialogTheme);
						dialogview = getLayoutInflater().inflate(R.layout.dialog_lxr_zhengli, null);
						dialogview.setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(zhenglidialog != null && zhenglidialog.isShowing()){
									zhenglidialog.dismiss();
								}
								return false;
							}
						});
						LinearLayout startzl = (LinearLayout) dialogview.findViewById(R.id.startzl);
						LinearLayout zling = (LinearLayout) dialogview.findViewById(R.id.zling);
						RelativeLayout tiply = (RelativeLayout) dialogview.findViewById(R.id.contact_guide_dialout);
						
						startzl.setVisibility(View.GONE);
						zling.setVisibility(View.GONE);
						tiply.setVisibility(View.VISIBLE);
						zhenglidialog.setContentView(dialogview);
						zhenglidialog.setCanceledOnTouchOutside(true);
						zhenglidialog.setCancelable(true);
						zhenglidialog.show();
					}
				}
			}.execute();
		}
	}
	/**
	 * 重新加载界面的数据
	 */
	private void initData(String groupId) {
		// Like initAdapter but keeps the current adapter, refreshing only headCharList,
		// memeberList and the hint. For "-1" it loads nothing, so the hint counts 0.
		System.out.println(groupId+"=groupID");
		Cursor cur = null;
		int count = 0;
		if(groupId.equals("-2")){
			conatctMap = CIP.queryContactForSee(ActivityContactList.this,ContactInfoProvider.contactsTableMatrixCursor);
			cur = (Cursor)conatctMap.get("cursor");
			headCharList = (List<String>) conatctMap.get("headCharList");
		}else if(groupId.equals("-1")){   //未分组
			
		}else{   //可以看到副号
			FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(this);
			cur = fuHaoDBContentResolver.queryFuHaoByCallingIdOfContartAndStrangers(groupId,null);
			memeberList = setSelectContactListValue1(cur, groupId);
			if(headCharList != null){
				headCharList.clear();
				for(SelectContact sc : memeberList){
					if(!TextUtils.isEmpty(sc.contactPinyin) || !TextUtils.isEmpty(sc.contactNumber)){
						headCharList.add(TextUtils.isEmpty(sc.contactPinyin) ? sc.contactNumber.substring(0, 1) : sc.contactPinyin.substring(0, 1).toUpperCase());
					}
				}
			}
		}
		if(cur != null){
			count = cur.getCount();
		}
		ET_Search.setHint("搜索" + count + "个联系人");
	}
	private void BackNormal() {
		// Restores the normal layout. If the box held text, clearing it fires SearchTextWatcher
		// with empty text, which reloads the list through initAdapter.
		titleRela.setVisibility(View.VISIBLE);
		backNormal.setVisibility(View.GONE);
		ET_Search.setText("");
		ET_Search.clearFocus();
		a_zQuickIndexBar.setVisibility(View.VISIBLE);
		searchBackground.setVisibility(View.GONE);
		setParams(false);
	}
	/**
	 * doInBackground polls in a tight loop until the shared matrix cursor exists and has a first
	 * row, or isNoneContact is set, and it returns null. onPostExecute then sets the title for the
	 * current group and loads it.
	 */
	private class ContactAsyncTask extends AsyncTask<Void, Void, Cursor>{
		@Override
		protected Cursor doInBackground(Void... arg0) {
			while((ContactInfoProvider.contactsTableMatrixCursor == null || !ContactInfoProvider.contactsTableMatrixCursor.moveToFirst()) && !ContactInfoProvider.isNoneContact){
				Log.e("star", "---dengdai");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// Integer.valueOf(CurrentGroupID) > 0 limits the loading dialog to real groups, since
			// "-2" and "-1" are not positive. onPreExecute uses the same test, so a dialog that
			// was shown is also dismissed.
			if(Integer.valueOf(CurrentGroupID)>0)
				loadingDialog.dismiss();
			if(CIP == null){
				CIP = new ContactInfoProvider();
			}
			if(CurrentGroupID.equals("-2")){
				btn_contactGroup.setText("联系人");
				tv_title_number.setVisibility(View.GONE);
			}else if(CurrentGroupID.equals("-1")){
				btn_contactGroup.setText("未分组");
				tv_title_number.setVisibility(View.GONE);
			}
			else{
				// A group whose name lookup returns null falls back to all contacts, setting
				// CurrentGroupID to "-2".
				String[] groupNameAndGroupNumberById = CIP.getGroupNameAndGroupNumberById(ActivityContactList.this, CurrentGroupID);
				if(groupNameAndGroupNumberById != null){
					tv_title_number.setVisibility(View.VISIBLE);
					btn_contactGroup.setText(groupNameAndGroupNumberById[0]);
					tv_title_number.setText(groupNameAndGroupNumberById[1]);
				}else{
					btn_contactGroup.setText("联系人");
					CurrentGroupID = "-2";
					tv_title_number.setVisibility(View.GONE);
				}
			}
			
			System.out.println(CurrentGroupID+"=CurrentGroupID");
			initAdapter(CurrentGroupID);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(Integer.valueOf(CurrentGroupID)>0)
				loadingDialog.showFreeLoading(getWindowManager(), "正在刷新联系人数据,请稍候...");
		}
	}
	
	
	private class SearchThreadsTask extends AsyncTask<Void, Void, Cursor>{
		/**
		 * Text typed in the search box; the adapter also receives it to highlight matches.
		 */
		String condition = "";
		public SearchThreadsTask(String s){
			this.condition = s;
		}

		@Override
		protected Cursor doInBackground(Void... arg0) {
			
			// Runs the group-specific filtered query off the main thread. "-2" filters the
			// "searchCursor" from conatctMap, which is loaded here when it is null. The other
			// branches also rewrite headCharList and memeberList.
			ContactInfoProvider CIP = new ContactInfoProvider();
			if(conatctMap == null){
				conatctMap  = CIP.queryAllInContactsTable(ActivityContactList.this);
			}
			Cursor cursor;
			if(CurrentGroupID.equals("-2")){
				cursor = CIP.queryCursorForSearch(condition,(Cursor) conatctMap.get("searchCursor"));
			}else if(CurrentGroupID.equals("-1")){
				ContactGroupProvider contactGroupProvider = new ContactGroupProvider(ActivityContactList.this);
				contactGroupProvider.refreshFuhaoTable();
				Map<String, Object> contain = contactGroupProvider.fuhaoContactsNotIn(condition);
				cursor = (Cursor) contain.get("cursor");
				headCharList = (List<String>) contain.get("headCharList");
			}else{
				FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(ActivityContactList.this);
				cursor = fuHaoDBContentResolver.queryFuHaoByCallingIdOfContartAndStrangers(CurrentGroupID,condition);
				memeberList = setSelectContactListValue1(cursor, CurrentGroupID);
				if(headCharList != null){
					headCharList.clear();
					for(SelectContact sc : memeberList){
						if(!TextUtils.isEmpty(sc.contactPinyin) || !TextUtils.isEmpty(sc.contactNumber)){
							headCharList.add(TextUtils.isEmpty(sc.contactPinyin) ? sc.contactNumber.substring(0, 1) : sc.contactPinyin.substring(0, 1).toUpperCase());
						}
					}
				}
			}
			return cursor;
		}
		

		@Override
		protected void onPostExecute(Cursor cur) {
			// Reuses the adapter when there is one: it switches it to search mode, swaps in the
			// new cursor, scrolls to the top and reattaches it.
			if(adapter == null){
				adapter = new ContactAdapter(ActivityContactList.this, cur);
				adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
				adapter.setCondition(condition);
				contactList.setAdapter(adapter);
			}else{
				adapter.setCondition(condition);
				adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
				adapter.changeCursor(cur);
				contactList.setSelection(0);
				contactList.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onPause() {
		// Hides the bubble and takes the lock. Setting stillinbg tells a running reorganise task
		// to defer its completion dialog.
		letterTv.setVisibility(View.GONE);
		super.onPause();
		MobclickAgent.onPause(this);
		asycnl();
	}
	
	/**
	 * Posted on handler 1000 ms after index or scroll activity. It hides the letter only if
	 * scrolling has stopped, so the bubble stays up during a drag.
	 */
	private class DisapearThread implements Runnable{
		
		@Override
		public void run() {
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				letterTv.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code. 11 reloads the list; 999 applies the
		// preferred call number chosen for cc.
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(resultCode+"=resultCode");
		switch (resultCode) {
		case 11:
			refreshContact();
			break;
		case 999:
			setResultDefaultsCallNumber(resultCode, data);
			break;
		}
	}
	
	private void setResultDefaultsCallNumber(int resultCode, Intent data){
		// data must be non-null. It carries the edited phone list and whether to persist it.
		ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("phoneList");
		boolean isSave = data.getBooleanExtra("isSave", false);
		notifyDataSetChangedOfPhoneAdapter(list, isSave);
	}
	
	private void notifyDataSetChangedOfPhoneAdapter(ArrayList<HashMap<String, String>> list, boolean isSave){
		// Runs only when the returned list matches cc.phoneList in size, copying callSim,
		// callSimId and callSimNumber by index. With isSave, each phone compares the saved
		// tempCallSimId with the new callSimId: unset then set inserts a FuHao row, set then empty
		// deletes by number, and set to a different id updates. tempCallSimId is then brought up
		// to date.
		if(list != null && cc.phoneList.size() == list.size()){
			int size = cc.phoneList.size();
			for(int i=0;i<size;i++){
				HashMap<String, String> map = list.get(i);
				cc.phoneList.get(i).put("callSim", map.get("callSim"));
				cc.phoneList.get(i).put("callSimId", map.get("callSimId"));
				cc.phoneList.get(i).put("callSimNumber", map.get("callSimNumber"));
			}
			if(isSave){
				FuHaoDBContentResolver fhresolver = new FuHaoDBContentResolver(this);
				for(int i=0;i<size;i++){
					HashMap<String, String> map = cc.phoneList.get(i);
					if(TextUtils.isEmpty(map.get("tempCallSimId"))){
						if(!TextUtils.isEmpty(map.get("callSimId"))){
							FuHaoBean fuHaoBean = new FuHaoBean();
							fuHaoBean.setContactId(longClickID);
							fuHaoBean.setContactName(cc.nameMap.get("firstName"));
							fuHaoBean.setContactNumber(map.get("number"));
							fuHaoBean.setCallingId(map.get("callSimId"));
							fuHaoBean.setFuHaoName(map.get("callSim"));
							fuHaoBean.setFuHaoNumber(map.get("callSimNumber"));
							fhresolver.insert(fuHaoBean);
							cc.phoneList.get(i).put("tempCallSimId", map.get("callSimId"));
						}
						
					}else{
						if(TextUtils.isEmpty(map.get("callSimId"))){
							fhresolver.deleteFuHao(map.get("number"));
						}else{
							if(!TextUtils.equals(map.get("callSimId"), map.get("tempCallSimId"))){
								FuHaoBean fuHaoBean = new FuHaoBean();
								fuHaoBean.setContactId(longClickID);
								fuHaoBean.setContactName(cc.nameMap.get("firstName"));
								fuHaoBean.setContactNumber(map.get("number"));
								fuHaoBean.setCallingId(map.get("callSimId"));
								fuHaoBean.setFuHaoName(map.get("callSim"));
								fuHaoBean.setFuHaoNumber(map.get("callSimNumber"));
								fhresolver.update(fuHaoBean);
								cc.phoneList.get(i).put("tempCallSimId", map.get("callSimId"));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reloads the current group and resets the search layout; used after deletes and activity
	 * results.
	 */
	private void refreshContact(){
		initAdapter(CurrentGroupID);
		BackNormal();
	}
	
	/**
	 * Clears ContactInfoProvider's shared data and queries the contacts table again on the
	 * caller's thread, which is deleteContact's worker thread in the shown code.
	 */
	public  void ContactRefresh(){
		ContactInfoProvider CIP = new ContactInfoProvider();
		ContactInfoProvider.refreshContact();
		CIP.queryAllInContactsTable(this);
		
	}
	/**
	 * Reloads the contacts table through queryAllInContactsTableForLogin on its own thread, after
	 * a reorganise run.
	 */
	private class ContactThread extends Thread{

		@Override
		public void run() {
			super.run();
			ContactInfoProvider CIP = new ContactInfoProvider();
			CIP.queryAllInContactsTableForLogin(ActivityContactList.this);
		}
		
		
	}
	
	/**
	 * Totals from a reorganise run that ended while paused; onResume shows them.
	 */
	private int mzlcount = 0;
	private int mzlupdatecount1 = 0;
	/**
	 * Pending batch operations, one list for the Contacts provider and one for the FuHao provider.
	 * Both are cleared after each applyBatch.
	 */
	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	ArrayList<ContentProviderOperation> operations1 = new ArrayList<ContentProviderOperation>();
	/**
	 * Builds the reorganise dialog, which swallows the back key. Confirm switches to the progress
	 * view and runs the batch task.
	 */
	private void showZLDialog(){
		zhenglidialog = new Dialog(this,R.style.DialogTheme);
		zhenglidialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		dialogview = getLayoutInflater().inflate(R.layout.dialog_lxr_zhengli, null);
		Button buttonConfirm = (Button) dialogview.findViewById(R.id.buttonConfirm);
		LinearLayout startzl = (LinearLayout) dialogview.findViewById(R.id.startzl);
		LinearLayout zling = (LinearLayout) dialogview.findViewById(R.id.zling);
		RelativeLayout tiply = (RelativeLayout) dialogview.findViewById(R.id.contact_guide_dialout);
		TextView content_txt = (TextView) dialogview.findViewById(R.id.content_txt);
		Button zllxr = (Button) dialogview.findViewById(R.id.zllxr);
		Button alllxr = (Button) dialogview.findViewById(R.id.alllxr);
		prb = (ProgressBar) dialogview.findViewById(R.id.prb);
		tiply.setVisibility(View.GONE);
		String zlcontent = "多号通业务已升级为一卡多号，副号前缀变更为12583。一键整理副号联系人，在Ta的号码前加上<font color='#77ca00'>12583＋副号序号</font>！更简便、更轻松";
		content_txt.setText(Html.fromHtml(zlcontent));
		buttonConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startzl.setVisibility(View.GONE);
				zling.setVisibility(View.VISIBLE);
				zlasynctask = new AsyncTask<Void, Void, Void>(){
					Cursor cur = null;
					int updatecount = 0;
					int updatecount1 = 0;
					int count = -1;
					int allcount = -1;
					boolean isupdate = false;
					FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(ActivityContactList.this);
					// These initialisers run when the button is clicked, on the main thread,
					// before execute(). viceNumbers is indexed by calling id minus one.
					HashMap<String, String> data = fuHaoDBContentResolver.getNumberDefaultData();
					ArrayList<ViceNumberInfo> viceNumbers = ViceNumberProvider.getViceNumbers(ActivityContactList.this, 1);
					@Override
					protected void onPreExecute() {
						// The progress maximum is the contact rows plus the file entries; for
						// example 200 rows and 10 entries give 210.
						cur = ContactInfoProvider.contactsTableMatrixCursor;
						count = cur.getCount();
						listdata = getData();
						alllxr.setText("共"+count+"人");
						if(listdata != null && listdata.size()>0){
							allcount = count+listdata.size();
						}
						prb.setMax(allcount);
						super.onPreExecute();
					}
					@Override
					protected Void doInBackground(Void... params) {
						synchronized (lock) {
							// Phone rows are matched with spaces stripped and a LIKE on "%old%",
							// so every phone row containing the old number is rewritten.
							String  Where = "replace(data1,' ','') like ? AND mimetype = ?";
							ContentProviderOperation.Builder   builder =null;				
							for(int i = 0 ; i<cur.getCount();i++){
								cur.moveToPosition(i);
								String phoneNumber = cur.getString(cur.getColumnIndex("data1"));
								String Contactsid = cur.getString(cur.getColumnIndex("_id"));
								String contactName= ContactProvider.getLinkerNameById(ActivityContactList.this, Integer.valueOf(Contactsid));
								String newphoneNumber = null;
								phoneNumber = phoneNumber.replace(" ", "");
								// Each recognised prefix becomes "12583". replaceAll rewrites
								// every occurrence, not just the leading one; for example
								// "1255995" + "2" + rest becomes "12583" + "2" + rest.
								if(phoneNumber.startsWith("10658368")){
									newphoneNumber = phoneNumber.replaceAll("10658368", "12583");
								}
								if(phoneNumber.startsWith("1255995")){
									newphoneNumber = phoneNumber.replaceAll("1255995", "12583");
								}
								if(phoneNumber.startsWith("0201255995")){
									newphoneNumber = phoneNumber.replaceAll("0201255995", "12583");
								}
								if(!TextUtils.isEmpty(newphoneNumber)){
									// The calling id is the character right after the
									// five-character "12583"; "125832…" gives "2". A FuHao row is
									// added only for digits 1–9 that fall within viceNumbers.
									String callingId = newphoneNumber.length() > 5 ? newphoneNumber.substring(5, 6) : "";
									builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
									builder.withSelection(Where, new String[] {"%"+phoneNumber +"%", android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
									builder.withValue(Phone.NUMBER, newphoneNumber.trim());
									operations.add(builder.build());
									if(callingId.matches("[1-9]") && Integer.valueOf(callingId)-1<viceNumbers.size()){
										String vicenum = viceNumbers.get(Integer.valueOf(callingId)-1).Number;
										builder = ContentProviderOperation.newInsert(DBTableDescribe.FuHaoTable.CONTENT_URI);
										builder.withValue("contact_id",Contactsid+"");
										builder.withValue("calling_id", callingId);
										builder.withValue("contact_name", contactName);
										// The pattern "12583[1,2,3]" removes "12583" plus one
										// character that is '1', ',', '2' or '3'.
										builder.withValue("contact_number", newphoneNumber.replaceAll("12583[1,2,3]", ""));
										builder.withValue("fu_hao_name", "副号"+callingId);
										builder.withValue("fu_hao_number", vicenum);
										operations1.add(builder.build());
									}
									// updatecount1 starts at 0, so the first converted row flushes
									// at once, and later flushes come at 100, 200 and so on. The
									// rest is applied after the loop.
									if(updatecount1%100 == 0){
										try {
											getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
											getContentResolver().applyBatch("DBContentProvider", operations1);
											operations.clear();
											operations1.clear();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									updatecount1++;
									
									
								}
								// Called for every cursor row, converted or not. The bar therefore
								// tracks rows read, while the label tracks updatecount1.
								publishProgress();
							}
							try {
								getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
								getContentResolver().applyBatch("DBContentProvider", operations1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							operations.clear();
							operations1.clear();
							
							// Second pass over the file map. Calling ids "1", "2" and "3" get
							// "125831", "125832" or "125833" put in front of the number; other ids
							// are skipped, so only those three reach Integer.valueOf below.
							if(listdata != null && listdata.size()>0){
								Iterator iter = listdata.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									String phoneNumber = (String) entry.getKey();
									String callingId = (String) entry.getValue();
									int contactId = ContactProvider.getContactIDByNumber(ActivityContactList.this, phoneNumber);
									String newphoneNumber = null;
									if("1".equals(callingId)){
										newphoneNumber = "125831"+ phoneNumber;
									}else if("2".equals(callingId)){
										newphoneNumber = "125832"+ phoneNumber;
									}else if("3".equals(callingId)){
										newphoneNumber = "125833"+ phoneNumber;
									}
									if(newphoneNumber != null){
										// 更新
										builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
										builder.withSelection(Where, new String[] {"%"+phoneNumber +"%", android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
										builder.withValue(Phone.NUMBER, newphoneNumber.trim());
										operations.add(builder.build());
										if(Integer.valueOf(callingId)-1<viceNumbers.size()){
											String vicenum = viceNumbers.get(Integer.valueOf(callingId)-1).Number;
											builder = ContentProviderOperation.newInsert(DBTableDescribe.FuHaoTable.CONTENT_URI);
											builder.withValue("contact_id",contactId+"");
											builder.withValue("calling_id", callingId);
											// Both the contact name and the number come from the
											// file key; no contact name is looked up here.
											builder.withValue("contact_name", phoneNumber);
											builder.withValue("contact_number", phoneNumber);
											builder.withValue("fu_hao_name", "副号"+callingId);
											builder.withValue("fu_hao_number", vicenum);
											operations1.add(builder.build());
										}
										if(updatecount1%100 == 0){
											try {
												getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
												getContentResolver().applyBatch("DBContentProvider", operations1);
												operations.clear();
												operations1.clear();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										updatecount1++;
										
										
									}
									publishProgress();
								}
							}
							try {
								getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
								getContentResolver().applyBatch("DBContentProvider", operations1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							operations.clear();
							operations1.clear();
						}
						return null;
					}
					@Override
					protected void onProgressUpdate(Void... values) {
						// Runs on the main thread, once for each publishProgress call.
						updatecount++;
						prb.setProgress(updatecount);
						zllxr.setText("已整理"+(updatecount1)+"人");
						super.onProgressUpdate(values);
					}
					@Override
					protected void onPostExecute(Void result) {
						// In the foreground it shows the completion and tip sequence at once;
						// otherwise it saves the totals and sets iszlok for onResume.
						if(!stillinbg){
							prb.setProgress(allcount);
							if(zhenglidialog != null && zhenglidialog.isShowing()){
								zhenglidialog.dismiss();
							}
							zhenglidialog = new Dialog(ActivityContactList.this,R.style.style_loading);
							dialogview = getLayoutInflater().inflate(R.layout.layout_show_loading, null);
							ImageView loadingView = (ImageView) dialogview.findViewById(R.id.SettingLoadingImgeView);
							
							loadingView.setImageResource(R.drawable.loading_img_complete);
							TextView tvContent = (TextView) dialogview.findViewById(R.id.tvContent);
							tvContent.setText("整理完成，已整理"+updatecount1+"人");
							zhenglidialog.setContentView(dialogview);
							zhenglidialog.show();
							new AsyncTask<Void, Void, Void>(){
		
								@Override
								protected Void doInBackground(Void... params) {
									try {
										ContactThread cd = new ContactThread();
										cd.start();
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									return null;
								}
								@Override
								protected void onPostExecute(Void result) {
									if(zhenglidialog != null && zhenglidialog.isShowing()){
										zhenglidialog.dismiss();
										GuideProvider.saveisDHTTOYKDH(ActivityContactList.this, true);
										refreshContact();
										zhenglidialog = new Dialog(ActivityContactList.this,R.style.DialogTheme);
										dialogview = getLayoutInflater().inflate(R.layout.dialog_lxr_zhengli, null);
										dialogview.setOnTouchListener(new OnTouchListener() {
											
											@Override
											public boolean onTouch(View v, MotionEvent event) {
												if(zhenglidialog != null && zhenglidialog.isShowing()){
													zhenglidialog.dismiss();
												}
												return false;
											}
										});
										LinearLayout startzl = (LinearLayout) dialogview.findViewById(R.id.startzl);
										LinearLayout zling = (LinearLayout) dialogview.findViewById(R.id.zling);
										RelativeLayout tiply = (RelativeLayout) dialogview.findViewById(R.id.contact_guide_dialout);
										
										startzl.setVisibility(View.GONE);
										zling.setVisibility(View.GONE);
										tiply.setVisibility(View.VISIBLE);
										
										zhenglidialog.setContentView(dialogview);
										zhenglidialog.setCanceledOnTouchOutside(true);
										zhenglidialog.setCancelable(true);
										zhenglidialog.show();
									}
								}
							}.execute();
						}else{
							iszlok  = true;
							mzlcount = allcount;
							mzlupdatecount1 = updatecount1;
						}
						super.onPostExecute(result);
					}
					
				};
				zlasynctask.execute();
			}
		});
		zhenglidialog.setContentView(dialogview);
		zhenglidialog.show();
	}
	
	/**
	 * Reads a serialized HashMap from the app's private file. A missing file makes openFileInput
	 * throw FileNotFoundException, and the catch turns that, or any read failure, into a null
	 * return.
	 */
	private HashMap<String, String> getData(){
		try {
			FileInputStream os = openFileInput("testobjectio.dat");
			if(os == null){	
				return null;
			}
			ObjectInputStream oos = new ObjectInputStream(os);
			HashMap<String, String> obj = (HashMap<String, String>) oos.readObject();
			os.close();
			oos.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
