package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityContact;
import com.dorvonor.numberportable.ActivityContactOperator;
import com.dorvonor.numberportable.ActivityContactView;
import com.dorvonor.numberportable.ActivityContactWhichGroupForCall;
import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.MsgUtilDate;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupMessageView implements AbsListView.OnScrollListener, View.OnClickListener {
	private static final String VICE_NUMBER_SEND_MSG_PREFIX = "10658368";
	public static boolean HavePermission = true;
	final static String[] THREADS_SUMMARY_PROJECTION = new String[] { "_id", "message_count", "snippet", "date",
			"address", "person", "read", "status", "type", };
	ViewGroup layout;
	ContentResolver contentResolver;
	ThreadUnreadCountsContentObserver threadUnreadCountsContentObserver;
	LoadMessageThreadsTask mLoadContactsTask;
	ListView msgListView;
	ViewGroup lv_no_messages;
	ViewGroup lv_no_permission;
	Activity activity;
	boolean isMainNumber;
	ViceNumberInfo vni;
	ArrayList<ViceNumberInfo> viceNumbers;
	MessageThreadsAdapter mssageThreadsAdapter;
	LinearLayout layout_write_message;
	private int mCurrentX;
	private int mCurrentY;
	private MenuPopupWindow menuPopupWindow;
	private MenuPopupWindow promptPopupWindow;
	private String menuItems[] = { "呼叫联系人", "查看信息", "新建联系人", "添加到已有联系人", "删除" };
	private String menuContactItems[] = { "呼叫联系人", "查看信息", "查看联系人", "删除" };
	private String menuItemsGroup[] = { "查看信息", "删除" };

	final Handler threadsRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				mssageThreadsAdapter.notifyDataSetChanged();
				Cursor c = mssageThreadsAdapter.getCursor();
				if (c != null && !c.isClosed() && c.getCount() == 0) {
					if (HavePermission) {
						mLoadContactsTask = new LoadMessageThreadsTask(isMainNumber, vni, viceNumbers);
						mLoadContactsTask.execute();
					} else {
						msgListView.setVisibility(View.GONE);
						lv_no_messages.setVisibility(View.GONE);
						lv_no_permission.setVisibility(View.VISIBLE);
					}
				} else if (c != null && !c.isClosed() && c.getCount() > 0) {
					msgListView.setVisibility(View.VISIBLE);
					lv_no_messages.setVisibility(View.GONE);
					lv_no_permission.setVisibility(View.GONE);
				}
				break;
			case UPDATE_UNREAD:
				if (threadUnReadMap != null && threadUnReadMap.size() > 0 && !ActivityContactOperator.isOperator) {
					new LoadThreadsUnreadCountsTask().execute();
				}
				break;
			}
		}

	};

	static final int REFRESH = 01;
	static final int UPDATE_UNREAD = 02;

	private HashMap<String, Integer> threadUnReadMap = new HashMap<String, Integer>();
	private HashMap<String, Object[]> contactsIdNumberMap = MessagesViewPager.getContactsIdNumberMap();
	public HashMap<Integer, Bitmap> photosMap = MessagesViewPager.getphotosMap();

	public GroupMessageView(ViewGroup layout, Activity activity) {
		this.layout = layout;
		this.activity = activity;

		WindowManager wm = (WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

	}

	public GroupMessageView(ViewGroup layout, Activity activity, boolean isMainNumber, ViceNumberInfo vni,
			ArrayList<ViceNumberInfo> viceNumbers) {
		this.layout = layout;
		this.activity = activity;

		this.isMainNumber = isMainNumber;
		this.vni = vni;
		this.viceNumbers = viceNumbers;

		init(isMainNumber, vni, viceNumbers);

	}

	public void unregisterObserver() {
		contentResolver.unregisterContentObserver(threadUnreadCountsContentObserver);
	}

	public void init(boolean isMainNumber, ViceNumberInfo vni, ArrayList<ViceNumberInfo> viceNumbers) {

		contentResolver = activity.getContentResolver();
		threadUnreadCountsContentObserver = new ThreadUnreadCountsContentObserver(activity, new Handler());
		contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, threadUnreadCountsContentObserver);

		msgListView = (ListView) findViewById(R.id.lv_messages);

		msgListView.setOnScrollListener(this);

		layout_write_message = (LinearLayout) findViewById(R.id.layout_write_message);
		layout_write_message.setOnClickListener(this);

		msgListView.addHeaderView(activity.getLayoutInflater().inflate(R.layout.layout_messages_header_view, null));

		lv_no_messages = (ViewGroup) findViewById(R.id.lv_no_messages);
		lv_no_permission = (ViewGroup) findViewById(R.id.lv_no_permission);
		mssageThreadsAdapter = new MessageThreadsAdapter(activity);

		mLoadContactsTask = new LoadMessageThreadsTask(isMainNumber, vni, viceNumbers);
		mLoadContactsTask.execute();

		new LoadThreadsUnreadCountsTask().execute();

		msgListView.setFocusable(false);
		msgListView.setAdapter(mssageThreadsAdapter);

		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position >= msgListView.getHeaderViewsCount()) {
					selectionPosition = msgListView.getFirstVisiblePosition();

					ThreadMsgBean tmb = (ThreadMsgBean) parent.getItemAtPosition(position);
					Log.e("0902", "msg OnClick----" + System.currentTimeMillis());
					startConversationShowActivity(tmb);
				} else {
					Log.e("0902", "msg OnClick----" + System.currentTimeMillis());
					selectionPosition = 0;// 记录滑动位置
					Intent intent = new Intent();
					intent.putExtra("isMainNumber", GroupMessageView.this.isMainNumber);
					intent.putExtra("ViceNumberInfo", GroupMessageView.this.vni);
					intent.setClass(activity, ActivityCreateMessage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}

			}

		});

		msgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				final ListView lv = (ListView) parent;
				if (position >= msgListView.getHeaderViewsCount()) {
					final ThreadMsgBean tmb = (ThreadMsgBean) lv.getAdapter().getItem(position);
					if (tmb != null) {

						String displayName = tmb.getAddressToNameArray()[1];

						if (tmb.isGroup()) {
							displayName = displayName.replace("===", "；");
							menuPopupWindow = new MenuPopupWindow(activity, displayName, menuItemsGroup,
									new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											menuPopupWindow.hide();
											switch (position) {
											// 查看信息
											case 0:
												startConversationShowActivity(tmb);
												break;
											// 删除
											case 1:
												promptPopupWindow = new MenuPopupWindow(activity, "", "确定删除该会话吗？",
														new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																promptPopupWindow.hide();
																ArrayList<ThreadMsgBean> al = new ArrayList<ThreadMsgBean>();
																al.add(tmb);
																if (v.getId() == R.id.btn_confirm) {
																	ThreadMsgMenuUtil.deleteThreadMsg(v, activity,
																			GroupMessageView.this.isMainNumber,
																			GroupMessageView.this.vni,
																			GroupMessageView.this.viceNumbers, al,
																			new Handler());
																}
															}
														});
												promptPopupWindow.show(view);
												break;
											}
										}
									});
						} else {
							String num = ContactProvider.removeNumberPrefix(tmb.getAddressToNameArray()[0]);

							final Object[] contactInfos = contactsIdNumberMap.get(num);
							if (contactInfos != null) {
								menuPopupWindow = new MenuPopupWindow(activity, displayName, menuContactItems,
										new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												menuPopupWindow.hide();
												switch (position) {
												// 呼叫联系人
												case 0:
													String number = ContactProvider
															.removeNumberPrefix(tmb.getAddressToNameArray()[0]);
													UtilAnalyticsEvent.sendAnalyticsEvent(activity,
															UtilAnalyticsEvent.Msg_call);
													UtilCall.call(activity, number, GroupMessageView.this.vni);
													break;
												// 查看信息
												case 1:
													startConversationShowActivity(tmb);
													break;
												// 查看联系人
												case 2:
													gotoContact((Integer) contactInfos[0]);
													break;
												// 删除
												case 3:
													promptPopupWindow = new MenuPopupWindow(activity, "", "确定删除该会话吗？",
															new View.OnClickListener() {

																@Override
																public void onClick(View v) {
																	promptPopupWindow.hide();
																	ArrayList<ThreadMsgBean> al = new ArrayList<ThreadMsgBean>();
																	al.add(tmb);
																	if (v.getId() == R.id.btn_confirm) {
																		ThreadMsgMenuUtil.deleteThreadMsg(v, activity,
																				GroupMessageView.this.isMainNumber,
																				GroupMessageView.this.vni,
																				GroupMessageView.this.viceNumbers, al,
																				new Handler());
																	}
																}
															});
													promptPopupWindow.show(view);
													break;
												}
											}
										});
							} else {
								menuPopupWindow = new MenuPopupWindow(activity, displayName, menuItems,
										new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												menuPopupWindow.hide();
												switch (position) {
												// 呼叫联系人
												case 0:
													UtilAnalyticsEvent.sendAnalyticsEvent(activity,
															UtilAnalyticsEvent.Msg_call);

													String number = ContactProvider
															.removeNumberPrefix(tmb.getAddressToNameArray()[0]);
													UtilCall.call(activity, number, GroupMessageView.this.vni);
													break;
												// 查看信息
												case 1:
													startConversationShowActivity(tmb);
													break;
												// 新建联系人
												case 2:
													gotoNewContact(num);
													break;
												// 添加到已有联系人
												case 3:
													addToContact(num);
													break;
												// 删除
												case 4:
													promptPopupWindow = new MenuPopupWindow(activity, "", "确定删除该会话吗？",
															new View.OnClickListener() {

																@Override
																public void onClick(View v) {
																	promptPopupWindow.hide();
																	ArrayList<ThreadMsgBean> al = new ArrayList<ThreadMsgBean>();
																	al.add(tmb);
																	if (v.getId() == R.id.btn_confirm) {
																		ThreadMsgMenuUtil.deleteThreadMsg(v, activity,
																				GroupMessageView.this.isMainNumber,
																				GroupMessageView.this.vni,
																				GroupMessageView.this.viceNumbers, al,
																				new Handler());
																	}
																}
															});
													promptPopupWindow.show(view);
													break;
												}
											}
										});
							}
						}
					}

					menuPopupWindow.show(view);
				}

				return true;
			}

		});
	}

	public void gotoNewContact(String number) {
		Intent it = new Intent();
		Bundle bund = new Bundle();
		bund.putString("phonenumber", ContactProvider.removeNumberPrefix(number));
		it.putExtras(bund);
		it.setClass(activity, ActivityContact.class);
		activity.startActivity(it);
	}

	public void addToContact(String number) {
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("number", number);
		in.putExtras(bundle);
		in.setClass(activity, ActivityContactWhichGroupForCall.class);
		activity.startActivity(in);
	}

	public void gotoContact(int contactId) {
		String whichViceGroup = ContactGroupProvider.getContactInWhichGroup(contactId);
		Intent i = new Intent();
		i.putExtra("contactid", String.valueOf(contactId));
		i.putExtra("groupname", whichViceGroup);
		i.setClass(activity, ActivityContactView.class);
		activity.startActivity(i);
	}

	public void refreshData() {
		threadsRefreshHandler.sendEmptyMessage(REFRESH);
		threadsRefreshHandler.sendEmptyMessage(UPDATE_UNREAD);
	}

	public void setViewVisibility(View view, int visibility) {
		view.setVisibility(visibility);
	}

	public View findViewById(int id) {
		return layout.findViewById(id);
	}

	private class LoadMessageThreadsTask extends AsyncTask<Void, Void, Cursor> {
		private ViceNumberInfo vni;
		private boolean isMainNumber;

		StringBuffer selectSql = new StringBuffer("");
		StringBuffer select2 = new StringBuffer("");

		public LoadMessageThreadsTask() {
		}

		public LoadMessageThreadsTask(boolean isMainNumber, ViceNumberInfo vni, ArrayList<ViceNumberInfo> viceNumbers) {
			this.isMainNumber = isMainNumber;
			this.vni = vni;

			if (isMainNumber) {
				for (ViceNumberInfo temp : viceNumbers) {
					Integer callingId = Integer.valueOf(temp.CallingID);
					if (callingId != 0) {
						selectSql.append(" and address not like '" + VICE_NUMBER_SEND_MSG_PREFIX + callingId + "%'");
						selectSql.append(" and body not like '[%" + temp.Number + "]%' "
								+ "and body not like '【%" + temp.Number + "】%' ");

						select2.append(" and address like '" + VICE_NUMBER_SEND_MSG_PREFIX + callingId + "%' or "
								+ "body like '[%" + temp.Number + "]%' ");
					}
					selectSql
							.append(" and (THREAD_ID NOT IN (SELECT THREAD_ID FROM SMS WHERE TYPE=3)  or THREAD_ID NOT IN (SELECT THREAD_ID FROM SMS WHERE TYPE>3)) ");

				}
			} else {
				Integer callingId = Integer.valueOf(vni.CallingID);
				selectSql.append(" and address like '" + VICE_NUMBER_SEND_MSG_PREFIX + callingId + "%'");
				selectSql.append(" " + "or body like '[%" + vni.Number + "]%' " + "or body like '【%" + vni.Number
						+ "】%' AND (THREAD_ID NOT IN (SELECT THREAD_ID FROM SMS WHERE TYPE=3) or THREAD_ID NOT IN (SELECT THREAD_ID FROM SMS WHERE TYPE>3)) ");
			}
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			String normal = "_ID,THREAD_ID,ADDRESS,BODY,DATE,TYPE";
			Cursor cursorThreads = null;
			if (isMainNumber) {
				// 主号码
				if (select2.length() == 0) {
					select2 = new StringBuffer(" 1>1 ");
				} else {
					select2 = new StringBuffer(" 1=1 " + select2.toString());
				}
				cursorThreads = activity.getContentResolver().query(
						Uri.parse("content://sms/"),
						new String[] { "* from (select " + normal + ",group_concat(address,'===') as addresses,"
								+ "count(*) as address_counts,max(type) as max_type  "
								+ "from (select * from sms order by date) "
								+ "group by thread_id,date) where thread_id > 0 " + selectSql.toString()
								+ " group by thread_id "
								+ " union " +
								// 类型>=3（草稿等）的会话也显示在会话列表
								"SELECT " + normal
								+ ",group_concat(address,'===') as addresses,count(*) as address_counts,max(type) as max_type "
								+ "FROM sms " + "WHERE TYPE>=3  and thread_id not in(select thread_id from sms where "
								+ select2.toString() + ") and thread_id>0  " + "group by thread_id "
								+ "order by date desc--" }, null, null, "");

			} else {
				// 副号码
				Integer callingId = Integer.valueOf(vni.CallingID);
				Log.e("callingid", VICE_NUMBER_SEND_MSG_PREFIX + callingId);
				cursorThreads = activity.getContentResolver().query(
						Uri.parse("content://sms/"),
						new String[] {
								normal + ",group_concat(address,'===') as addresses,count(*) as address_counts,max(type) as max_type "
										+ " from (select * from (select * from sms order by date) "
										+ "where thread_id > 0 " + selectSql.toString()
										+ " group by thread_id,substr(address,length(address)-10) "
										+ "order by date desc) group by thread_id,date "
										// 类型>=3（草稿等）的会话也显示在会话列表
										+ " union "
										+ "SELECT "
										+ normal
										+ ",group_concat(address,'===') as addresses,count(*) as address_counts,max(type) as max_type "
										+ "FROM sms "
										+ "WHERE TYPE>=3  and thread_id in(select thread_id from sms where address like '"
										+ VICE_NUMBER_SEND_MSG_PREFIX + callingId + "%'  or body like '[%"
										+ vni.Number + "]%' or body like '【%" + vni.Number + "】%') "
										+ "group by thread_id " + "order by date desc--" }, null, null, "");
			}
			return cursorThreads;
		}

		@Override
		protected void onPostExecute(Cursor result) {

			try {
				if (result != null && !result.isClosed()) {
					mssageThreadsAdapter.changeCursor(result);

					if (result.getCount() == 0) {

						msgListView.setVisibility(View.GONE);
						lv_no_messages.setVisibility(View.VISIBLE);
						lv_no_permission.setVisibility(View.GONE);

					} else {

						msgListView.setVisibility(View.VISIBLE);
						lv_no_messages.setVisibility(View.GONE);
						lv_no_permission.setVisibility(View.GONE);
					}

					HavePermission = true;

				} else {

					msgListView.setVisibility(View.GONE);
					lv_no_messages.setVisibility(View.VISIBLE);
					lv_no_permission.setVisibility(View.GONE);

				}
			} catch (Exception e) {
				HavePermission = false;
				msgListView.setVisibility(View.GONE);
				lv_no_messages.setVisibility(View.GONE);
				lv_no_permission.setVisibility(View.VISIBLE);
			}

		}

	}

	private class LoadThreadsUnreadCountsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			synchronized (threadUnReadMap) {
				threadUnReadMap.clear();
				Cursor cursorSmsNoReadCounts = null;

				StringBuffer selectSql = new StringBuffer("");
				if (isMainNumber) {
					for (ViceNumberInfo temp : viceNumbers) {
						Integer callingId = Integer.valueOf(temp.CallingID);
						if (callingId != 0) {
							selectSql.append(" and (address not like '" + VICE_NUMBER_SEND_MSG_PREFIX + callingId
									+ "%'");
							selectSql.append(" and body not like '[%" + temp.Number + "]%' "
									+ "and body not like '【%" + temp.Number + "】%' )");
						}
					}
				} else {
					Integer callingId = Integer.valueOf(vni.CallingID);
					selectSql.append(" and (address like '" + VICE_NUMBER_SEND_MSG_PREFIX + callingId + "%'");
					selectSql.append(" " + "or (body like '[%" + vni.Number + "]%' " + "or body like '【%" + vni.Number
							+ "】%') )");
				}

				cursorSmsNoReadCounts = contentResolver.query(Uri.parse("content://sms/"), new String[] { " _id,thread_id,count(read),address from sms where read=0 "
						+ selectSql.toString() + " group by thread_id--" }, null, null, "");

				if (cursorSmsNoReadCounts != null) {
					try {
						while (cursorSmsNoReadCounts.moveToNext()) {
							int threadId = cursorSmsNoReadCounts.getInt(1);
							int unReadCount = cursorSmsNoReadCounts.getInt(2);
							if (HavePermission == false) {
								HavePermission = true;
							}
							if (isMainNumber) {
								// 主号码
								threadUnReadMap.put(threadId + "", unReadCount);
							} else {
								// 副号码
								String address = cursorSmsNoReadCounts.getString(3);
								address = ThreadMsgMenuUtil.formatAddress(address);
								try {
									threadUnReadMap.put(address, unReadCount);
								} catch (Exception e) {
									Log.e("appE", e.getMessage());
								}
							}
						}
					} catch (Exception e) {
						Log.e("star", "---出错了" + e.getMessage());
					} finally {
						if (cursorSmsNoReadCounts != null && !cursorSmsNoReadCounts.isClosed())
							cursorSmsNoReadCounts.close();
					}
				}

			}
			threadsRefreshHandler.sendEmptyMessage(REFRESH);
			return null;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private int selectionPosition = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem != 0) {
			selectionPosition = firstVisibleItem;
		}

	}

	void setScrollSelection() {
		msgListView.setSelection(selectionPosition);
	}

	class MessageThreadsAdapter extends CursorAdapter {
		private LayoutInflater mInflater;
		private int msgStatusNormalColor = 0;
		private int msgStatusErrorColor = 0;
		Context mContext;
		private SmsReadContentprovider con;

		public MessageThreadsAdapter(Context context) {
			super(context, null);
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			msgStatusNormalColor = context.getResources().getColor(R.color.msg_status_color);
			msgStatusErrorColor = context.getResources().getColor(R.color.msg_send_failure_color);

			getDraft();

		}

		public void getDraft() {
			new DraftTask().execute((Void) null);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		private Map<Long, String> draftMap = new HashMap<Long, String>();

		class DraftTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... args) {
				draftMap = ThreadMsgMenuUtil.getDraftInfo();
				publishProgress((Void) null);
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				notifyDataSetChanged();
			};
		}

		@Override
		public Object getItem(int position) {
			Cursor cursor = (Cursor) super.getItem(position);
			ThreadMsgBean tmb;
			if (cursor != null) {
				tmb = new ThreadMsgBean();
				cursor.moveToPosition(position);
				int threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));

				tmb.setThreadId(threadId);

				boolean isGroup = false;
				tmb.setGroup(isGroup);

				String tempAddress = cursor.getString(cursor.getColumnIndex("address"));
				int address_counts = (int) cursor.getLong(cursor.getColumnIndex("address_counts"));

				String[] results = null;
				boolean hasDraft = false;

				if (tempAddress == null) {
					hasDraft = true;
					results = ThreadMsgMenuUtil.findAddressByThreadID(activity, threadId);

					if (results[0].equals("true")) {
						isGroup = true;
					} else {
						isGroup = false;
					}
				}

				if (tempAddress != null && tempAddress.contains("[{") && tempAddress.contains("},")) {
					String[] strs = tempAddress.split("\\},");
					address_counts = strs.length;
				}

				if (address_counts > 1 || isGroup) {
					isGroup = true;

					tmb.setGroup(isGroup);
					String[] addressToNameArray = new String[2];
					addressToNameArray[0] = "";
					addressToNameArray[1] = "";

					String[] addressArray = null;
					if (!hasDraft) {
						String addresses = cursor.getString(cursor.getColumnIndex("addresses"));

						addresses = getName(addresses, true);

						addressToNameArray[0] = addresses;

						addressArray = addresses.split("===");
					} else {

						addressToNameArray[0] = results[1];

						addressArray = results[1].split("===");

					}

					StringBuilder groupSendPersonsNames = new StringBuilder();

					for (String address : addressArray) {
						address = ThreadMsgMenuUtil.formatAddress(address);

						Object[] contactInfos = contactsIdNumberMap.get(address);
						if (contactInfos != null) {
							groupSendPersonsNames.append((String) contactInfos[1]).append("===");
						} else {
							groupSendPersonsNames.append(address).append("===");
						}

					}

					if (groupSendPersonsNames.length() > 0) {
						addressToNameArray[1] = groupSendPersonsNames.toString().substring(0,
								groupSendPersonsNames.length() - "===".length());
					}

					tmb.setAddressToNameArray(addressToNameArray);

				}

				if (!isGroup) {
					String address;
					if (!hasDraft) {
						address = cursor.getString(cursor.getColumnIndex("address"));
					} else {
						address = results[1];
					}
					address = ThreadMsgMenuUtil.formatAddress(getName(address, false));
					String display_name = address;

					String[] addressToNameArray = new String[2];
					addressToNameArray[0] = "";
					addressToNameArray[1] = "";

					addressToNameArray[0] = display_name;
					addressToNameArray[1] = display_name;

					Object[] contactInfos = contactsIdNumberMap.get(address);
					if (contactInfos != null) {
						int contactId = (Integer) contactInfos[0];
						display_name = (String) contactInfos[1];

						addressToNameArray[1] = display_name;

						tmb.setContactId(contactId);
					}
					tmb.setAddressToNameArray(addressToNameArray);

				}
				Log.e("tag", tmb.getAddressToNameArray()[1] + "--------------");
				Log.e("tag", tmb.getAddressToNameArray()[0] + "--------------");

			} else {

				tmb = null;

			}

			return tmb;
		}

		@Override
		protected void onContentChanged() {
			try {
				super.onContentChanged();
			} catch (Exception e) {

				Log.e("star", "-------" + e.getMessage());

			}
			Log.e("onContentChanged", "onContentChanged");
		}

		public String getName(String tempAddress, boolean isFull) {
			if (tempAddress != null && tempAddress.contains("[{")) {

				String ads = "";

				if (tempAddress.contains("},")) {
					String[] strs = tempAddress.split("\\},");
					for (int i = 0; i < strs.length; i++) {
						String str = strs[i];
						if (i == 0) {
							ads += str.substring(str.indexOf("=") + 1, str.indexOf(","));
						} else if (isFull) {
							ads += "===" + str.substring(str.indexOf("=") + 1, str.indexOf(","));
						} else {
							ads += "；" + str.substring(str.indexOf("=") + 1, str.indexOf(","));
						}
					}
				} else {
					ads = tempAddress.substring(tempAddress.indexOf("=") + 1, tempAddress.indexOf(","));
				}
				if (!"".equals(ads)) {
					tempAddress = ads;
				}
				Log.e("address", tempAddress);
			}
			return tempAddress;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.layout_messages_list_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor == null || cursor.isClosed() || cursor.getCount() == 0)
				return;

			RelativeLayout mainLayout = (RelativeLayout) view;

			TextView tv_msg_sender = (TextView) mainLayout.findViewById(R.id.tv_msg_sender);
			TextView tv_msg_title = (TextView) mainLayout.findViewById(R.id.tv_msg_title);
			TextView tv_msg_time = (TextView) mainLayout.findViewById(R.id.tv_msg_time);
			TextView tv_msg_status = (TextView) mainLayout.findViewById(R.id.tv_msg_status);
			ImageView image_head = (ImageView) mainLayout.findViewById(R.id.image_head);
			TextView tv_unread_sms = (TextView) mainLayout.findViewById(R.id.tv_unread_sms);

			String snippet = cursor.getString(cursor.getColumnIndex("body"));
			tv_msg_title.setText(snippet);

			long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
			tv_msg_time.setText(MsgUtilDate.getDate(Long.valueOf(time)));

			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String msgStatus = "";
			tv_msg_status.setTextColor(msgStatusNormalColor);

			long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));

			String display_name = "";
			String address = cursor.getString(cursor.getColumnIndex("address"));

			tv_msg_sender.setText(address);
			image_head.setImageResource(R.drawable.call_defperson_normal);
			boolean isGroup = false;
			int address_counts = 0;

			if (address == null) {
				String[] results = ThreadMsgMenuUtil.findAddressByThreadID(activity, threadId);

				if (results[0].equals("true")) {
					isGroup = true;
					image_head.setImageResource(R.drawable.news_icon_group);

					String addresses = results[1];
					String[] addressArray = addresses.split("===");

					if (addressArray.length > 0) {
						address_counts = addressArray.length;
						addressArray[0] = ThreadMsgMenuUtil.formatAddress(addressArray[0]);
						tv_msg_sender.setText(addressArray[0] + "等" + address_counts + "人");
						address = addressArray[0];
					}
				} else {
					address = ThreadMsgMenuUtil.formatAddress(results[1]);
					tv_msg_sender.setText(address);
				}
			} else {
				if (address.contains("nameAndNumber=") && address.contains("[{")) {

					String ads = "";

					if (address.contains("},")) {
						String[] strs = address.split("\\},");

						for (int i = 0; i < strs.length; i++) {
							String str = strs[i];
							if (i == 0) {
								ads += str.substring(str.indexOf("=") + 1, str.indexOf(",")) + "等" + strs.length + "人";
								break;
							} else {
								ads += "===" + str.substring(str.indexOf("=") + 1, str.indexOf(","));
							}
						}
					} else {
						ads = address.substring(address.indexOf("=") + 1, address.indexOf(","));
					}
					if (!"".equals(ads)) {
						address = ads;
					}
					tv_msg_sender.setText(address);
					Log.e("address", address);
				}

				address_counts = (int) cursor.getLong(cursor.getColumnIndex("address_counts"));

				if (address_counts > 1) {
					isGroup = true;
					image_head.setImageResource(R.drawable.news_icon_group);

					String addresses = cursor.getString(cursor.getColumnIndex("addresses"));
					String[] addressArray = addresses.split("===");

					if (addressArray.length > 0) {
						addressArray[0] = ThreadMsgMenuUtil.formatAddress(addressArray[0]);
						tv_msg_sender.setText(addressArray[0] + "等" + address_counts + "人");
						address = addressArray[0];
					}

					type = cursor.getInt(cursor.getColumnIndex("max_type"));

				} else {
					address = ThreadMsgMenuUtil.formatAddress(address);
					tv_msg_sender.setText(address);
				}
			}

			// 3: 草稿, 5: 发送失败
			if (type == 3) {
				msgStatus = "草稿";
			} else if (type == 5) {
				msgStatus = "发送失败";
				tv_msg_status.setTextColor(msgStatusErrorColor);
			}
			tv_msg_status.setText(msgStatus);

			Integer unReadCounts = 0;

			if (isMainNumber) {
				unReadCounts = threadUnReadMap.get(threadId + "");
			} else {
				if (!isGroup) {
					try {
						unReadCounts = threadUnReadMap.get(address);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			if (unReadCounts != null && unReadCounts > 0) {
				tv_unread_sms.setVisibility(View.VISIBLE);
				tv_unread_sms.setText(unReadCounts + "");
			} else {
				tv_unread_sms.setVisibility(View.GONE);
			}
			Object[] contactInfos = contactsIdNumberMap.get(address);
			if (contactInfos != null) {
				int contactId = (Integer) contactInfos[0];
				display_name = (String) contactInfos[1];

				tv_msg_sender.setText(display_name);

				if (isGroup) {
					tv_msg_sender.setText(display_name + "等" + address_counts + "人");
				}
				// 显示头像
				Bitmap bitmap = photosMap.get(contactId);
				if (bitmap != null && !isGroup)
					image_head.setImageBitmap(bitmap);

			}

		}

	}

	private void startConversationShowActivity(ThreadMsgBean tmb) {

		Intent intent = new Intent();
		intent.putExtra("isMainNumber", isMainNumber);
		intent.putExtra("ViceNumberInfo", vni);
		intent.putExtra("viceNumbers", viceNumbers);

		intent.putExtra("threadMsgBean", tmb);

		intent.setClass(activity, ActivityConversationShow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 写短信
		case R.id.layout_write_message:
			Intent intent = new Intent();
			intent.putExtra("isMainNumber", isMainNumber);
			intent.putExtra("ViceNumberInfo", vni);
			intent.setClass(activity, ActivityCreateMessage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;
		}
	}

	public void gotoFirstConversation() {
		ThreadMsgBean tmb = (ThreadMsgBean) msgListView.getAdapter().getItem(1);
		startConversationShowActivity(tmb);
	}

	class ThreadUnreadCountsContentObserver extends ContentObserver {

		private LoadThreadsUnreadCountsTask ltuct;

		public ThreadUnreadCountsContentObserver(Context m_context, Handler handler) {
			super(handler);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onChange(boolean selfChange) {
			System.err.println("LoadThreadsUnreadCountsTask");
			if (ltuct != null) {
				ltuct.cancel(true);
			}

			mssageThreadsAdapter.getDraft();

			ltuct = new LoadThreadsUnreadCountsTask();
			ltuct.execute();
		}

	}

	public class SmsReadContentprovider extends ContentObserver {
		public SmsReadContentprovider(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.e("SmsReadContentprovider", "--------------");
		}
	}
}
