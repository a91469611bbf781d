/*
 * Shows a list of number groups with a contact count for each, and opens a group's contact list
 * when its row is tapped. onCreate builds the view once through init. Every onResume starts a
 * GetNetInfoTask, which refreshes the group table and queries contacts on a background thread,
 * then hands the rows to the adapter in onPostExecute. While building rows, the task also appends
 * one list of SelectContact entries per row to selectContactList.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.AdapterFuhaoListAdapter;
import com.dorvonor.numberportable.Adapter.AdapterFuhaoListAdapter.LayoutFuhaoListAdapterBean;
import com.dorvonor.numberportable.bean.SelectContact;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.GlobalData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityFuhaoList1 extends Activity implements AbsListView.OnScrollListener{
	/**
	 * Set to the activity itself in onCreate before init runs, because inflateView and the adapter
	 * constructor both use it.
	 */
	Context context;
	public View containView;
	AdapterFuhaoListAdapter adapter;
	TextView title;
	ListView fuhao_List;
	DialogGuide loadingDialog;
	String searchText;
	/**
	 * Each task run appends one inner list per row, in row order: first the ungrouped row, then
	 * one per vice number.
	 */
	ArrayList<ArrayList<SelectContact>> selectContactList = new ArrayList<ArrayList<SelectContact>>();
	
	/**
	 * Hides the soft keyboard using containView's window token, then drops the view and adapter
	 * references; containView and adapter must still be set when this is called.
	 */
	public void clean(){
		InputMethodManager m = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(containView.getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS); 
		
		this.containView = null;
		this.title = null;
		this.fuhao_List = null;
		this.adapter.list.clear();
		this.adapter = null;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		View view = init();
		
		setContentView(view);		
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		// Starts a new task on every resume, so each return to this screen shows the loading
		// dialog again and rebuilds the adapter's rows.
		runAsyncTask();
		super.onResume();
		MobclickAgent.onResume(this);     
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Builds the layout and adapter only while containView is null, so repeated calls return the
	 * same view and keep the same adapter.
	 */
	public View init(){
		if (containView == null) {
			containView = inflateView(R.layout.layout_fuhao_list);
			final ImageButton buttonBack = (ImageButton) containView.findViewById(R.id.buttonBack);
        	buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityFuhaoList1.this.finish();
				}
			});
			
			fuhao_List = (ListView) containView.findViewById(R.id.fuhao_list);							
			adapter = new AdapterFuhaoListAdapter(this.context);
		}
		return containView;
	}

	public void runAsyncTask() {
		GetNetInfoTask getNetInfoTask = new GetNetInfoTask();
		getNetInfoTask.execute("");
	}

	/**
	 * Runs the provider queries off the UI thread; the String argument passed by runAsyncTask is
	 * not read by doInBackground.
	 */
	private class GetNetInfoTask extends
			AsyncTask<String, Integer, List<LayoutFuhaoListAdapterBean>> {
		@Override
		protected void onPreExecute() {
			// The dialog is created on the first run and reused by later runs.
			if (loadingDialog == null) {
				loadingDialog = new DialogGuide(ActivityFuhaoList1.this);
			}
			
			String content = "加载中...";
			
			loadingDialog.showFreeLoading(getWindowManager(), content);
		}

		@Override
		protected List<LayoutFuhaoListAdapterBean> doInBackground(
				String... params) {
			// refreshFuhaoTable runs before any of the queries in this method.
			ContactGroupProvider contactGroupProvider = new ContactGroupProvider(context);
			contactGroupProvider.refreshFuhaoTable();
			List<LayoutFuhaoListAdapterBean> list = new ArrayList<AdapterFuhaoListAdapter.LayoutFuhaoListAdapterBean>();
			ArrayList<ViceNumberInfo> viceNumberList = NumberNameProvider.query(context);
			
			FuHaoDBContentResolver fuhaoDb = new FuHaoDBContentResolver(context);
			
			// The first row always has id "-1" and an empty number; its count is the row count of
			// the cursor from fuhaoContactsNotIn, whose contacts are read with contacts-provider
			// column names.
			LayoutFuhaoListAdapterBean callbefor = new LayoutFuhaoListAdapterBean();
			callbefor.id = String.valueOf(-1);
			callbefor.name_TxtValue = "未分组";
			callbefor.number_TxtValue = "";
			
			Cursor cur = (Cursor)contactGroupProvider.fuhaoContactsNotIn(null).get("cursor");
			callbefor.count_TxtValue = String.valueOf(cur.getCount());
			setSelectContactListValue(cur, callbefor.id);
			list.add(callbefor);
			
			// Index 0 of viceNumberList gets the fixed main-number label, and every later entry
			// gets a fixed prefix plus its CallingID; entries with CallingIDs "1" and "2" give the
			// main-number label, then the prefix followed by "2".
			for (int i=0,size=viceNumberList.size(); i<size; i++) {
				
				LayoutFuhaoListAdapterBean layoutFuhaoListAdapterBean = new LayoutFuhaoListAdapterBean();
				layoutFuhaoListAdapterBean.id = viceNumberList.get(i).CallingID;
				if(i > 0){
					layoutFuhaoListAdapterBean.name_TxtValue = "副号"+viceNumberList.get(i).CallingID;
				}else{
					layoutFuhaoListAdapterBean.name_TxtValue = "主号";
				}
				layoutFuhaoListAdapterBean.number_TxtValue = viceNumberList.get(i).Number;
				
				Cursor cursor = fuhaoDb.queryFuHaoByCallingIdOfContartAndStranger(viceNumberList.get(i).CallingID);
				// A null cursor gives the count "0" and is still passed on, so an empty inner list
				// is appended for that row.
				if(cursor != null) {
					layoutFuhaoListAdapterBean.count_TxtValue = String.valueOf(cursor.getCount());
				}else{
					layoutFuhaoListAdapterBean.count_TxtValue = "0";
				}
				
				setSelectContactListValue1(cursor,viceNumberList.get(i).CallingID);
				list.add(layoutFuhaoListAdapterBean);
			}
			
			return list;
		}
		
		/**
		 * Builds contacts from group rows: the number comes from contact_number, and the rest
		 * comes from GlobalData.contactsIdNumberMap, whose array holds contact id, name, photo id
		 * and pinyin at indices 0 to 3; entries 0 and 2 must parse as integers.
		 */
		private void setSelectContactListValue1(Cursor cur, String cellId){
			ArrayList<SelectContact> selectContacts = new ArrayList<SelectContact>();
			if(cur != null){
				while(cur.moveToNext()){
					SelectContact s = new SelectContact();
					s.contactNumber = cur.getString(cur.getColumnIndex("contact_number"));
					Object[] strs = GlobalData.contactsIdNumberMap.get(s.contactNumber);
						if(strs!=null){
							s.photo_id = Integer.parseInt(strs[2]+"");
							String py = strs[3]+"";
							// An empty pinyin or name falls back to the number, and both fall back
							// to it when the number has no map entry.
							if(TextUtils.isEmpty(py)){
								s.contactPinyin = s.contactNumber;
							}else{
								s.contactPinyin = py;
							}
							s.contact_id = Integer.parseInt(strs[0]+"");
							String name = strs[1]+"";
							if(TextUtils.isEmpty(name)){
								s.conatactName  = s.contactNumber;
							}else{
								s.conatactName = name;
							}
						}else{
							s.conatactName = s.contactNumber;
							s.contactPinyin = s.contactNumber;
						}
						s.calling_id = cellId;
						
						if(cur.getColumnIndex("fu_hao_number") != -1){
							s.fuhaonameValue = cur.getString(cur.getColumnIndex("fu_hao_number"));
						}
						// When the cursor has both columns, fu_hao_name wins because it is read
						// second.
						if(cur.getColumnIndex("fu_hao_name") != -1){
							s.fuhaonameValue = cur.getString(cur.getColumnIndex("fu_hao_name"));
						}
						selectContacts.add(s);
					}
			}
			// The cursor is closed here, so callers must not use it afterwards.
			if(cur != null){
				cur.close();
			}
			selectContactList.add(selectContacts);
		}
		
		/**
		 * Reads each contact straight from contacts-provider columns with no map lookup; this is
		 * used for the ungrouped row.
		 */
		private void setSelectContactListValue(Cursor cur, String cellId){
			ArrayList<SelectContact> selectContacts = new ArrayList<SelectContact>();
			if(cur != null){
				while(cur.moveToNext()){
					SelectContact s = new SelectContact();
					s.photo_id = cur.getInt(cur.getColumnIndex("photo_id"));
					s.contact_id = cur.getInt(cur.getColumnIndex("contact_id"));
					s.conatactName = cur.getString(cur.getColumnIndex("display_name"));
					s.contactNumber = cur.getString(cur.getColumnIndex("data1"));
					s.contactPinyin = cur.getString(cur.getColumnIndex("sort_key"));
					s.calling_id = cellId;
					selectContacts.add(s);
				}
			}
			if(cur != null){
				cur.close();
			}
			selectContactList.add(selectContacts);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(List<LayoutFuhaoListAdapterBean> list) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (list == null || list.size() < 1) {
				return;
			}
			// The adapter and both listeners are set again on every completed run.
			adapter.setList(list);

			fuhao_List.setAdapter(adapter);
			fuhao_List.setOnScrollListener(ActivityFuhaoList1.this);
			fuhao_List.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LayoutFuhaoListAdapterBean bean = adapter.list.get(position);
					Intent iExp = new Intent(context,ActivityFuHaoContactList1.class);
					Bundle bundle = new Bundle();  
					bundle.putString("fuhaoCallingId", bean.id);
					String title = bean.name_TxtValue;
					bundle.putString("titleName",title);
					String add = "更改为";
					bundle.putString("selectBtnName", add);
					// count_TxtValue is always a decimal string, either from getCount or "0", so
					// parseInt receives a number here.
					bundle.putInt("count",Integer.parseInt(bean.count_TxtValue));
					iExp.putExtras(bundle);
					// Request code 123; onActivityResult only passes the result on to the
					// superclass.
					startActivityForResult(iExp,123);
				}
			});
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Inflates with a null parent, and the caller attaches the view through setContentView.
	 */
	private View inflateView(int resource) {
		return ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				resource, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//列表在 onResume 跳回来的时候会更新
		super.onActivityResult(requestCode, resultCode, data);
	}
}
