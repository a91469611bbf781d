/*
 * Lists intercepted call records from an InterceptProvider cursor and lets the user act on one
 * record. A tap or a long press opens the same options dialog, which can call the number, add it
 * to the blacklist, or delete its records. Every refresh goes through the handler's message 1.
 * That message queries the provider again, builds a new adapter on the new cursor, and closes the
 * previous cursor. When the host activity's pager shows page 1, it also dims or restores the
 * activity's selection_ok button. onCreate must run before the view is built, because it sets the
 * dialog factories, the activity reference and the provider.
 */
package com.dorvonor.numberportable.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.dorvonor.numberportable.ActivitySMSInterception;
import com.dorvonor.numberportable.Adapter.AdapterInterceptCall;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.InterceptPhone;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.util.CallPhone;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.ToastUtil;

import java.util.ArrayList;

public class InterceptCallFragment extends BaseFragment {



	ListView listView;
	 private View emptyView;
	 InterceptProvider provider;
	
	AdapterInterceptCall adapterInterceptCall;

	ActivitySMSInterception context;
	/**
	 * dialogFactory1 holds the options dialog and the clear-all confirmation; dialogFactory2 holds
	 * the blacklist confirmation opened from the options dialog, so each one can be dismissed on
	 * its own.
	 */
	DialogFactory dialogFactory1,dialogFactory2;
	/**
	 * Holds the most recent cursor from getCursor; clearInterceptPhone checks its row count, and
	 * the handler replaces it and closes the one before.
	 */
	Cursor cursor;
    

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogFactory1= new DialogFactory();
		dialogFactory2=new DialogFactory();
		// The cast requires the host activity to be ActivitySMSInterception; any other host throws
		// ClassCastException here.
		context=(ActivitySMSInterception) getActivity();
		provider=new InterceptProvider(context);
	}
	
	private void insertSomeData()
	{
		InterceptPhone info =new InterceptPhone();
		info.date =System.currentTimeMillis()+200000;
		info.number="13800000001";
		info.type =0;
		provider.addInterceptPhone(info);
		
		info.date =System.currentTimeMillis()+400000;
		info.number="13800000002";
		info.type =1;
		provider.addInterceptPhone(info);

		info.date =System.currentTimeMillis()+600000;
		info.number="13800000001";
		info.type =1;
		provider.addInterceptPhone(info);
		
		info.date =System.currentTimeMillis()+800000;
		info.number="13800000002";
		info.type =0;
		provider.addInterceptPhone(info);
		
		info.date =System.currentTimeMillis()+1000000;
		info.number="13800000001";
		info.type =2;
		provider.addInterceptPhone(info);
	}
	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.intercept_call_list, null);
		listView = (ListView) view.findViewById(R.id.intercept_call_list);//获取listView容器
		
		emptyView = view.findViewById(R.id.empty_text);
		// The ListView shows this view instead of rows whenever the adapter reports no items.
		listView.setEmptyView(emptyView);
		initView();
	
		return view;
	}

	private void initView() 
	{

		// getCursor also stores the new cursor in the field, so later refreshes can close it.
		adapterInterceptCall=new AdapterInterceptCall(context,getCursor());
		listView.setAdapter(adapterInterceptCall);
		setListener();
	}

	private void setListener() 
	{
		listView.setOnItemLongClickListener(new OnItemLongClickListener() 
		{
            // 长按
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
		         // The cast relies on the adapter returning its cursor moved to the selected row.
		         Cursor cursor=(Cursor) listView.getItemAtPosition(position);
		 		 showDialog(cursor);
				// Returning true consumes the long press, so the single-click handler does not
				// also run for it.
				return true;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() 
		{
			
            // 单击
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) 
			{
				Cursor cursor=(Cursor) listView.getItemAtPosition(position);
				showDialog(cursor);
			}
		});
	}
	
	protected void showDialog(Cursor cursor) 
	{
		// The number is read once, before the dialog opens, and captured as final, because the
		// shared cursor can be moved or replaced while the dialog is showing.
		final String number=cursor.getString(cursor.getColumnIndex("p_number"));
		dialogFactory1.getListViewDialog(context,number,context.getResources().getStringArray(R.array.intercept_item_click),new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) 
				{
					// Positions follow the order of R.array.intercept_item_click: 0 calls, 1 asks
					// to blacklist, 2 deletes.
					switch (position) 
					{
					case 0:
						dialogFactory1.dismissDialog();
						CallPhone callPhone=new CallPhone(context);
						callPhone.callNumber(number, 1, false);
						break;
					case 1:
						dialogFactory1.dismissDialog();
						dialogFactory2.getTwoButtonDialog(context,"添加黑名单", "将此号码加入黑名单后，可拦截此号码的短信和电话，您是否添加？", "添加", "取消", new OnClickListener() 
						{
							public void onClick(View v) 
							{
								dialogFactory2.dismissDialog();
								addBlackList(number);
							}
						}, new OnClickListener() {
							public void onClick(View v) 
							{
								dialogFactory2.dismissDialog();	
							}
						});							
						break;
					case 2:
						dialogFactory1.dismissDialog();
						// Deletes every record with this number, not only the tapped row; message
						// 1 then reloads the list whether the deletion succeeded or not.
						boolean isSuccess=provider.deleteInterceptPhoneByNumber(number);
						ToastUtil.showToastAtBottom(context, isSuccess==true?"删除成功":"删除失败");
						handler.sendEmptyMessage(1);
						break;
					default:
						break;
					}
				}
			});
	}
	
	private void addBlackList(final String number)
	{
		// Both list checks and the stored entry use the value from ContactUtil.getNumber, not the
		// raw number.
		String serviceNumber = ContactUtil.getNumber(number);
		if(isInWhiteList(serviceNumber))
		{
			ToastUtil.showToastAtBottom(context, "先把白名单 的人取消，然后再去添加到黑名单");
		}
		else
		{
			// Adds a type-2 entry only when the number is absent, so repeated adds create no
			// duplicates; the success toast shows in both cases.
			if (!provider.isInBlackList(serviceNumber))
			{
				NumberListInfo numberInfo = new NumberListInfo();
				numberInfo.type = 2;
				numberInfo.number = serviceNumber;
				provider.addInterceptNumberList(numberInfo);
			}
			ToastUtil.showToastAtBottom(context, "已成功加入黑名单");
		}
	
	}

	/**
	 * 查询 此联系人是否在白名单
	 */
	private boolean isInWhiteList(String number)
	{
		boolean isInWhiteList = false;
		// Scans every type-1 entry with exact string equality, so "138" and "+86138" count as
		// different numbers.
		ArrayList<NumberListInfo> numberList = provider.queryAllNumberListByType(1);
		for (NumberListInfo numberListinfo : numberList)
		{
			if(numberListinfo.number.equals(number))
			{
				isInWhiteList = true;
				break;
			}
		}
		return isInWhiteList;
	}
	
	
	/**
	 * 获取查询数据库的游标
	 */
	private Cursor getCursor() 
	{
		// Recreates the provider if onCreate has not set it.
		if (provider == null) {
			provider = new InterceptProvider(getActivity());
		}

		cursor = provider.getAllInterceptRecordCursor();

		return cursor;
	}

	  
	 /**
	  * 删除拦截列表
	  */
	public void clearInterceptPhone() 
	{
		
		// With no cursor or no records, nothing happens and no dialog appears.
		if (cursor != null && cursor.getCount() > 0)
		{
			dialogFactory1.getTwoButtonDialog(context, getString(R.string.clear_callrecord),
				"确定要删除掉所有的骚扰电话记录?", getString(R.string.yes),
				getString(R.string.no), new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						// After deleting everything, the activity's selection_ok button is dimmed
						// because nothing remains to clear, and message 1 reloads the list.
						deleteAllPhoneRecord();
						dialogFactory1.dismissDialog();
						((ActivitySMSInterception)getActivity()).selection_ok.getBackground().setAlpha(127);
						Button selection_ok=(Button) context.findViewById(R.id.selection_ok);
						selection_ok.setTextColor(getResources().getColor(R.color.white_alpha));
						handler.sendEmptyMessage(1);
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFactory1.dismissDialog();
					}
				});
		}
	
	}
	
	protected void deleteAllPhoneRecord() 
	{
		 provider.deleteAllPhoneRecord();
		 
		 // The adapter still holds the old cursor, so this does not query again; the reload comes
		 // from message 1.
		 adapterInterceptCall.notifyDataSetChanged();
	}
	
	  @SuppressLint("ResourceAsColor")
	Handler handler=new Handler()
	  {
		  @Override
		  public void handleMessage(Message msg) 
		  {
			  switch (msg.what) 
			  {
			case 1:
				// The old cursor is kept so it can be closed only after the list has switched to
				// the new adapter; closing it earlier would leave the list reading a closed
				// cursor.
				Cursor oldCursor=cursor;
				Cursor cursor2=getCursor();
				// The shared button is changed only while the pager is on page 1: alpha 127 with
				// faded text when there are no rows, 255 with white text otherwise.
				if(((ActivitySMSInterception)getActivity()).viewpager.getCurrentItem()==1)
				{
					if(cursor2==null||cursor2.getCount()==0)
					{
						((ActivitySMSInterception)getActivity()).selection_ok.getBackground().setAlpha(127);
						((ActivitySMSInterception)getActivity()).selection_ok.setTextColor(getResources().getColor(R.color.white_alpha));
				
					}
					else
					{
						((ActivitySMSInterception)getActivity()).selection_ok.getBackground().setAlpha(255);
						((ActivitySMSInterception)getActivity()).selection_ok.setTextColor(getResources().getColor(R.color.white));
					}
				}
			 
				adapterInterceptCall=new AdapterInterceptCall(context,cursor2);
				listView.setAdapter(adapterInterceptCall);
				adapterInterceptCall.notifyDataSetChanged();
				// Skips the close when getCursor handed back the same object, which would
				// otherwise close the cursor now in use.
				if(oldCursor!=null&&oldCursor!=cursor2)
				{
					oldCursor.close();
				}
				break;

			default:
				break;
			}
		  };
	  };

	  
	  @Override
	  public void onDestroy()
	{
		  super.onDestroy();
		  // Only the last cursor needs closing here; the handler has already closed the earlier
		  // ones.
		  if (cursor != null)
		  {
			  cursor.close();
		  }
	}

	  @Override
	  public void refreshlistview()
	{
		  // Posting the message makes the query again and the adapter swap run on the looper of
		  // the thread that created this fragment's handler.
		  handler.sendEmptyMessage(1);
	}
}
