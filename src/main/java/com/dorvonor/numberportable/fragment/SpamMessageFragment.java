/*
 * Lists intercepted SMS records from a content provider in a pull-to-refresh list, and on refresh
 * fetches messages held by the server, stores them locally and redraws. Work is driven by integer
 * codes posted to `handler`. Background threads, a 100 ms network-polling timer and the dialogs
 * all post codes, and `handler` re-queries the provider and swaps in a new `AdapterSpamMessage`.
 * Server sync goes through `getSmsFromNet`, which either starts `SmsThread` or first requests an
 * auth code whose result comes back through `phoneHandler`. Both paths fill the shared `arraySms`
 * list before posting code 6.
 */
package com.dorvonor.numberportable.fragment;

import MyTools.GetThreadId;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.issac_globaldht_ndk.bean.MsgList;
import com.dorvonor.issac_globaldht_ndk.bean.RespMsgList;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.ActivitySMSInterception;
import com.dorvonor.numberportable.Adapter.AdapterSpamMessage;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.InterceptSms;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.DBTableInterceptSms;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.subphone.SubPhoneTool;
import com.dorvonor.numberportable.util.CommonOpretion;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.RequestUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.SmsUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.utils.Common;
import com.dorvonor.numberportable.view.RefreshListView;
import com.dorvonor.numberportable.view.RefreshListView.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpamMessageFragment extends BaseFragment{
	private TextView tv_no_contact;
	/**
	 * Empty-state text used by setVisible; code 3 shows a string resource in the same view
	 * instead.
	 */
	private String no_spam_node ="还没有短信拦截记录";
	private RefreshListView spam_message_listview;
	private AdapterSpamMessage adapterMessageList;
	private DialogFactory dialogFactory;
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds the
	 * fragment; worker threads and the timer post codes here so that all view changes happen
	 * there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 only re-evaluates whether the list or the empty text is shown, without
			// re-querying.
			case 0:
				setVisible();
				break;
			// Code 1 is the general redraw after a delete, a recovery or a failed or rejected
			// sync; it re-queries and rebinds.
			case 1:
				// 更新数据
				Cursor cursor = getSmsCursor();
				// The edit button belongs to the activity and is shared by its pages, so its state
				// is only touched while page 0 (this list) is current; alpha 127 of 255 dims it
				// when there are no records.
				if(((ActivitySMSInterception)getActivity()).viewpager.getCurrentItem() == 0)
				{
					//更新数据的时候，对编辑按钮的处理
					if ((cursor == null) || (cursor.getCount() == 0)) {
						((ActivitySMSInterception)getActivity()).selection_ok.getBackground().setAlpha(127);
						((ActivitySMSInterception)getActivity()).selection_ok.setTextColor(getResources().getColor(R.color.white_alpha));
					} else {
						((ActivitySMSInterception)getActivity()).selection_ok.getBackground().setAlpha(255);
						((ActivitySMSInterception)getActivity()).selection_ok.setTextColor(getResources().getColor(R.color.white));
					}
				}
				// A fresh adapter is built on each re-query rather than swapping the cursor into
				// the old one.
				adapterMessageList = new AdapterSpamMessage(getActivity(), cursor, handler);
				spam_message_listview.setAdapter(adapterMessageList);
				setVisible();
				spam_message_listview.onRefreshComplete();
				break;
			// Code 2 rebinds like code 1 but leaves the activity's edit button untouched.
			case 2:
				spam_message_listview.onRefreshComplete();
				adapterMessageList = new AdapterSpamMessage(getActivity(), getSmsCursor(), handler);
				spam_message_listview.setAdapter(adapterMessageList);
				adapterMessageList.notifyDataSetChanged();
				setVisible();
				break;
			// Code 3 forces the empty state whatever the list holds.
			case 3:
				tv_no_contact.setText(getActivity().getString(R.string.no_spam_message));
				tv_no_contact.setVisibility(View.VISIBLE);
				spam_message_listview.setVisibility(View.INVISIBLE);
				break;
			// Posted by the timer every 100 ms, so the "network unavailable" tip appears or hides
			// within about that delay of a change; it is suppressed until the first refresh
			// attempt has been made.
			case 5:
				if(!isFirstRefresh)
				{
					if(isHasNet)
						layout_top_tips.setVisibility(View.GONE);
					else
					{
						layout_top_tips.setVisibility(View.VISIBLE);
						tv_tips.setText("当前网络不可用，请检查网络");
						iv_tips.setImageResource(R.drawable.hx_icon_arrow);
					}
				}
				break;
			case 6:
				//经历同步短信后,列表更新
				Cursor cursor2 = getSmsCursor();
				if(((ActivitySMSInterception)getActivity()).viewpager.getCurrentItem() == 0)
				{
					//更新数据的时候，对编辑按钮的处理
					if ((cursor2 == null) || (cursor2.getCount() == 0)) {
						((ActivitySMSInterception)getActivity()).selection_ok.getBackground().setAlpha(127);
						((ActivitySMSInterception)getActivity()).selection_ok.setTextColor(getResources().getColor(R.color.white_alpha));
					} else {
						((ActivitySMSInterception)getActivity()).selection_ok.getBackground().setAlpha(255);
						((ActivitySMSInterception)getActivity()).selection_ok.setTextColor(getResources().getColor(R.color.white));
					}
				}
				// Like code 1, this redraws after a sync, but it may also announce that the sync
				// found nothing.
				adapterMessageList = new AdapterSpamMessage(getActivity(), cursor2, handler);
				spam_message_listview.setAdapter(adapterMessageList);
				// Unlike setVisible, only shows the list (hiding the empty text) and never hides it.
				if(adapterMessageList.getCount()>0)
				{
					tv_no_contact.setVisibility(View.GONE);
					spam_message_listview.setVisibility(View.VISIBLE);
				}
				// `arraySms` holds what the last sync downloaded, so an empty list here means the
				// server had no messages to return.
				if(arraySms.size() == 0)
					ToastUtil.showToastAtBottom(getActivity(), "没有不接收的短信");
				adapterMessageList.notifyDataSetChanged();
				spam_message_listview.onRefreshComplete();
				break;
			// Code 10 ends a refresh attempted without network; it clears the persisted
			// first-refresh flag so that code 5 starts showing the network tip from now on.
			case 10:
				layout_top_tips.setVisibility(View.VISIBLE);
				tv_tips.setText("当前网络不可用，请检查网络");
				iv_tips.setImageResource(R.drawable.hx_icon_arrow);
				GuideProvider.saveFirstRefreshSms(getActivity(), false);
				isFirstRefresh = false;
				spam_message_listview.onRefreshComplete();
				break;
			// Code 100 carries a server-supplied message in `msg.obj` and shows it in a one-button
			// dialog.
			case 100:
				spam_message_listview.onRefreshComplete();
				dialogFactory.getDialog(getActivity(), "提示", (String) msg.obj,"我知道了", new View.OnClickListener(){
					public void onClick(View arg0) {
						dialogFactory.dismissDialog();
					}
				});
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both objects must exist before any view or callback uses them; `interceptprovider` is
		// needed by deletes, recoveries and sync inserts.
		dialogFactory = new DialogFactory();
		interceptprovider = new InterceptProvider(getActivity());
	}

	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// `findView` must run first because `initView` uses the list view it looks up.
		View view = findView();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A `java.util.Timer` cannot schedule again once cancelled, and `onPause` cancels and
		// clears it, so a new one is made on each resume.
		if(timer==null)
			timer = new Timer();
		isHasNet = NetUtil.checkNetStatus(getActivity());
		isFirstRefresh = GuideProvider.isFirstRefreshSms(getActivity());
		// The guide tip shows only on the very first visit because the stored flag is cleared at
		// once; `isFirstIn` lets the tip's icon dismiss it even without network.
		if(GuideProvider.isFirstComeInInterceptSms(getActivity()))
		{
			layout_top_tips.setVisibility(View.VISIBLE);
			tv_tips.setText("下拉刷新，下载副号\"不接收短信\"期间的短信");
			iv_tips.setImageResource(R.drawable.h_airview_colse);
			GuideProvider.saveFirstComeInInterceptSms(getActivity(), false);
			isFirstIn = true;
		}
		// Polls connectivity after 100 ms and then every 100 ms, refreshing `isHasNet` and posting
		// code 5.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				isHasNet = NetUtil.checkNetStatus(getActivity());
				handler.sendEmptyMessage(5);
			}
		}, 100,100);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops the network polling while the fragment is not in the foreground.
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
	}
	private View findView()
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.intercept_sms_list, null);
		view.setBackgroundColor(getResources().getColor(R.color.transparent));
		spam_message_listview = (RefreshListView) view.findViewById(R.id.contactlist);
		tv_no_contact = (TextView) view.findViewById(R.id.tv_no_contact);
		layout_top_tips = view.findViewById(R.id.layout_top_tips);
		tv_tips = (TextView) view.findViewById(R.id.tv_net_tips);
		iv_tips = (ImageView) view.findViewById(R.id.iv_tips);
		// With network the icon just hides the tip; without it, the first tap after the guide tip
		// closes it, and later taps open the system network settings.
		iv_tips.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(isHasNet)
				{
					layout_top_tips.setVisibility(View.GONE);
				}
				else
				{
					if(isFirstIn){
						layout_top_tips.setVisibility(View.GONE);
						isFirstIn = false;
					}
					else
						NetUtil.goToNetSetting(getActivity());
				}
			}
		});
		return view;
	}



	private void initView() {
		// The first query happens here; `getSmsCursor` may return null when there are no records.
		adapterMessageList = new AdapterSpamMessage(getActivity(), getSmsCursor(), handler);
		spam_message_listview.setAdapter(adapterMessageList);
		setVisible();
		spam_message_listview.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
					// `isHasNet` is kept current by the timer. Without network, a short delay
					// passes before code 10 so the refresh indicator is visible before it is
					// closed.
					if (!isHasNet) {
						//当前无网络，
						new Thread(){
							public void run() {
								super.run();
								try {
									Thread.sleep(1000);
									handler.sendEmptyMessage(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							};
						}.start();
					}else
						getSmsFromNet();
			}
		});
		// Toggles the tapped row's title between one line and full text: one line expands it, and
		// anything else collapses it back.
		spam_message_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				TextView tv_msg_title = (TextView) view.findViewById(R.id.tv_msg_title);
				if(tv_msg_title.getLineCount() == 1)
					tv_msg_title.setSingleLine(false);
				else
					tv_msg_title.setSingleLine();
			}

		});
		spam_message_listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list item is the adapter's cursor itself, moved to this row.
				final Cursor itemCursor = (Cursor) (spam_message_listview.getItemAtPosition(position));
				// Saved because the same cursor object can be moved by other rows while the
				// dialogs are open; each confirm button moves it back before reading.
				final int itemPosition = itemCursor.getPosition();
				String number = itemCursor.getString(itemCursor.getColumnIndex("number"));
				 Dialog dialog1 = dialogFactory.getListViewDialog(getActivity(), 
						 number, getActivity().getResources().getStringArray(R.array.longclick_spam_message), 
						 new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						switch(arg2)
						{
						// Option 0 asks for confirmation and then restores the message to the
						// phone's inbox.
						case 0:
							dialogFactory.dismissDialog();
							dialogFactory.getTwoButtonDialog(getActivity(), getString(R.string.dialog_title_recovery),"将此短信恢复到手机收件箱?", getString(R.string.yes), getString(R.string.no), 
									new OnClickListener() {
										public void onClick(View v) {
											itemCursor.moveToPosition(itemPosition);
											recoverSms(itemCursor);
											dialogFactory.dismissDialog();
										}
									}, 
									new OnClickListener() {
										public void onClick(View v) {
											dialogFactory.dismissDialog();
										}
									}
									);
							break;
						// Option 1 asks for confirmation and then deletes the record from the
						// intercept store.
						case 1:
							dialogFactory.dismissDialog();
							dialogFactory.getTwoButtonDialog(getActivity(), getString(R.string.sms_delete_conversation), "确定要删除所选的垃圾短信?", getString(R.string.yes), getString(R.string.no),
									new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											itemCursor.moveToPosition(itemPosition);
											// Column 0 is `_id` because of the projection order in
											// `getSmsCursor`.
											int _id = itemCursor.getInt(0);
											interceptprovider.deleteInterceptSmsById(_id);
											handler.sendEmptyMessage(1);
											dialogFactory.dismissDialog();
										}
									},
									new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialogFactory.dismissDialog();
										}
									});
							break;

						default:
							break;
						}		
					}
				});
				dialog1.show();
				return true;
			}
		});

	}
	/**
	 * Moves an intercepted message back to the normal inbox: it deletes the intercept record,
	 * records the body by send time in `Common.recoverMap`, writes the message into the
	 * conversation thread for its number and triggers a redraw.
	 */
	private void recoverSms(Cursor cursor)
	{
		int _id = cursor.getInt(0);
		interceptprovider.deleteInterceptSmsById(_id);
		String body = cursor.getString(cursor.getColumnIndex("body"));
	   String number = cursor.getString(cursor.getColumnIndex("number"));
	   cursor.getInt(cursor.getColumnIndex("thread_id"));
	   long sendtime = cursor.getLong(cursor.getColumnIndex("date"));
	   Common.recoverMap.put(sendtime, body);
	   // The thread id comes from the sender's number. The long is passed through its decimal
	   // string to `Integer.valueOf`, so it must fit in an int.
	   long newThreadid = GetThreadId.getOrCreateThreadId(getActivity(), number);
	   SmsUtil.recoverMsg(getActivity(),body, number, Integer.valueOf(newThreadid+""), sendtime);
	   handler.sendEmptyMessage(1);
	}
	/**
	 * Chooses between the list and the empty text from the list view's current item count.
	 */
	private void setVisible() {
		if (spam_message_listview.getCount() == 0) {
			tv_no_contact.setText(no_spam_node);
			tv_no_contact.setVisibility(View.VISIBLE);
			spam_message_listview.setVisibility(View.INVISIBLE);
		} else {
			tv_no_contact.setVisibility(View.GONE);
			spam_message_listview.setVisibility(View.VISIBLE);
		}
	}
	private void getSmsFromNet()
	{
		// A null stored auth code means the device has not registered yet; the code is requested
		// first, and a result of 1001 on `phoneHandler` continues the sync.
		String authCode = SettingUtil.getAuthCode(getActivity());
		if (authCode == null) {
			//没有authCode，需要注册
			SubPhoneTool tool = new SubPhoneTool(getActivity(),phoneHandler);
			tool.getAuthCode();
		} else {
			new SmsThread().start();
		}
	}
	/**
	 * Receives auth-code results from `SubPhoneTool`. 1001 means a code was obtained, 1002 is an
	 * error message to show, and 1003 is a failure that may be retried.
	 */
	public Handler phoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				msg.obj.toString();
				// Queries on a worker thread, after the auth code has been
				// obtained.
				new Thread() {
					public void run() {
						RespMsgList msgList = GlobalDHTSDK.msgQuery(SettingUtil.getAuthCode(getActivity()));
						arraySms.clear();
						if (msgList != null) {
							getSms(msgList.msgList);
						}
						for (InterceptSms info : arraySms) {
							interceptprovider.addInterceptSms(info);
						}
						handler.sendEmptyMessage(6);
					}
				}.start();
				break;
			case 1002:
				String content = msg.getData().getString("msg");
				dialogFactory.getDialog(getActivity(), "提示",content,"我知道了", new View.OnClickListener(){
					public void onClick(View arg0) {
						dialogFactory.dismissDialog();
					}
				});
				break;
			case 1003:
				// At most two retries: each "retry" raises the shared count and "cancel" resets it
				// to 0. For example, count 0 shows the dialog, a retry makes it 1 and the next
				// failure shows it again, and after a second retry the count is 2, so further
				// failures show nothing.
				if (RequestUtil.requestCount < 2) {
					String con = msg.getData().getString("msg");
					dialogFactory.getDialog(getActivity(), "提示",con,"再试一次","取消", new View.OnClickListener(){
							public void onClick(View arg0) {
								dialogFactory.dismissDialog();
								getSmsFromNet();
								RequestUtil.requestCount++;
							}
							},new View.OnClickListener(){
								public void onClick(View v) {
									dialogFactory.dismissDialog();
									RequestUtil.requestCount = 0;
								}
							});
				} 
				break;
			}
		}
	};
	//同步信息线程
	public class SmsThread extends Thread {
		/**
		 * The one-second delay happens before the query, so the refresh indicator stays up at
		 * least that long.
		 */
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
				RespMsgList msgList = GlobalDHTSDK.msgQuery(SettingUtil.getAuthCode(getActivity()));
				arraySms.clear();
				if (msgList != null) {
					// Result "0000" is a successful query: each downloaded message is inserted
					// into the intercept store, then code 6 redraws.
					if ("0000".equals(msgList.result.id)) {
						if (msgList != null) {
							getSms(msgList.msgList);
						}
						for (InterceptSms info : arraySms) {
							interceptprovider.addInterceptSms(info);
						}
						handler.sendEmptyMessage(6);
					} else if ("9003".equals(msgList.result.id)
							|| "9004".equals(msgList.result.id)) {
						// For results 9003 and 9004 a new auth code is requested from this worker
						// thread, so it gets its own Looper. `Looper.loop` does not return while
						// the looper runs, so this thread stays alive after the request.
						Looper.prepare();
						// 重新生成authCode
						SubPhoneTool tool = new SubPhoneTool(getActivity(),
								phoneHandler);
						tool.getAuthCode();
						Looper.loop();
					} else {
						// Other result codes show the server's message only when `checkKey`
						// accepts the code; otherwise the list is simply redrawn.
						if (CommonOpretion.getInstance().checkKey(
								msgList.result.id)) {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = msgList.result.msg;
							handler.sendMessage(msg);
						} else
							handler.sendEmptyMessage(1);
					}

				} else
					handler.sendEmptyMessage(1);
			} catch (Exception e) {
				// Any failure still posts code 1, so the refresh indicator is closed.
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	}
	/**
	 * Shared between worker threads, which clear and fill it, and the handler, which reads its
	 * size for code 6.
	 */
	ArrayList<InterceptSms> arraySms = new ArrayList<InterceptSms>();
	/**
	 * Converts server messages to `InterceptSms`: content becomes the body, source the number, and
	 * `sendtime` is parsed as a 14-digit local time string (year, month, day, hour, minute,
	 * second) into epoch milliseconds.
	 */
	private void getSms(ArrayList<MsgList> list) {
		if (list == null || list.size() <= 0) {
			return;
		} else {
			for (MsgList msg : list) {
				InterceptSms info = new InterceptSms();
				info.body = msg.content;
				info.number = msg.source;
				String str = msg.sendtime;
				// If a `sendtime` fails to parse, the exception is only printed and `info.date`
				// keeps whatever value a new `InterceptSms` starts with, but the message is still
				// added.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				try {
					info.date = sdf.parse(str).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				arraySms.add(info);
			}
		}
	}
	public void deleteallSpamMessage() {
		// Deletes every intercept record, then code 1 re-queries and shows the empty state.
		interceptprovider.deleteAllInterceptSms();
		handler.sendEmptyMessage(1);
	}
	/**
	 * Returns the intercept records, newest first, with `_id` in column 0, or null when the query
	 * fails or finds no rows.
	 */
	private Cursor getSmsCursor() {
		Cursor c = null;
		String[] project = new String[] { "_id", "body",
				"date", "number", "type", "thread_id" };
		try {
			c = getActivity().getContentResolver().query(DBTableInterceptSms.InterceptSmsColums.CONTENT_URI, project, null,
					null, " DATE DESC");

			// 确定队列至少有一个对象
			if (c == null || c.getCount() == 0) {
				// An empty cursor is turned into null so that callers can test for null, as code
				// 1's button logic does. Finding at least one row sets the global
				// `HaveSmsPermission` flag.
				c = null;
			} else
				GlobalData.HaveSmsPermission = true;
		} catch (Exception er) {
			Log.e("SpammessageFragment", "" + Log.getStackTraceString(er));
		}
		return c;
	}
	@Override
	public void refreshlistview() {
		handler.sendEmptyMessage(1);
	}
	private InterceptProvider interceptprovider;
	/**
	 * Created in `onResume` and cancelled and cleared in `onPause`.
	 */
	Timer timer;
	/**
	 * `isFirstRefresh` mirrors a persisted flag cleared by code 10, `isHasNet` is refreshed by the
	 * timer, and `isFirstIn` is true while the first-visit guide tip is showing.
	 */
	boolean isFirstRefresh,isHasNet,isFirstIn;
	TextView tv_tips;
	ImageView iv_tips;
	View layout_top_tips;
}
