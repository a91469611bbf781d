/*
 * Shows the numbers stored with list type 2 in the intercept database and lets the user remove
 * one, which also puts that number's intercepted messages back into the SMS inbox. refreshlistview
 * reloads the list from the provider; it runs on resume, after a removal, and when the handler
 * gets message 0. Tapping a row opens a menu dialog and then a yes/no dialog, and only the yes
 * button deletes. An empty result hides the list and shows a no-numbers text instead.
 */
package com.dorvonor.numberportable.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.BlackNumberAdapter;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.InterceptSms;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.util.SmsUtil;

import java.util.ArrayList;

public class BlackListFragment extends BaseFragment {

	private BlackNumberAdapter adapterMessageList;

	private ArrayList<NumberListInfo> blacknumberlistinfo;

	private TextView tv_no_contact;

	private ListView spam_message_listview;// 黑名单号码列表

	private InterceptProvider mprovider;// 截获短信DB

	// //////////////// 弹窗对象////////////////////
	private DialogFactory dialogFactory = new DialogFactory();

	/**
	 * Message 0 reloads the list. The confirm button posts it after the removal, so a second
	 * reload follows on the handler's looper after the one inside deleteandRecoverBlackList.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshlistview();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The provider is created here, before onBaseFragmentCreateView and onResume use it.
		mprovider = new InterceptProvider(getActivity());
	}

	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = findView();
		return view;

	}

	private View findView() {

		View view = this.getActivity().getLayoutInflater().inflate(R.layout.spam_message_list_layout, null);
		spam_message_listview = (ListView) view.findViewById(R.id.contactlist);
		tv_no_contact = (TextView) view.findViewById(R.id.tv_no_contact);
		adapterMessageList = new BlackNumberAdapter(mprovider, blacknumberlistinfo, getActivity());
		blacknumberlistinfo = mprovider.queryAllNumberListByType(2);

		spam_message_listview.setAdapter(adapterMessageList);

		spam_message_listview.setOnItemClickListener(itemclicklistener);
		// Only the empty case is set up here; refreshlistview handles switching back once rows
		// appear.
		if (blacknumberlistinfo.size() == 0) {
			tv_no_contact.setText(getString(R.string.no_blacknumber));
			tv_no_contact.setVisibility(View.VISIBLE);
			spam_message_listview.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshlistview();// 方便实时更新短信
	}

	/**
	 * 删除黑名单号码并恢复对应内容短信进入收件箱
	 */
	public void deleteandRecoverBlackList(NumberListInfo numinfo) {
		// The list row is removed before messages are restored. The intercepted SMS rows are found
		// by number, not by the deleted id, so they can still be reached.
		String number = numinfo.number;
		mprovider.deleteNumberListById(numinfo._id);
		// 清理拦截表数据
		Integer count = adapterMessageList.getSpamMessageCount(number);
		// The adapter's count of intercepted messages for this number decides whether the
		// intercept table is touched. For each stored SMS, the body, sender, thread and date go
		// back to the inbox, and then its intercept row is deleted.
		if (count > 0) {
			ArrayList<InterceptSms> arrsms = mprovider.queryInterceptSmsWithNumber(number);
			for (InterceptSms interceptSms : arrsms) {
				SmsUtil.recoverMsg(getActivity(), interceptSms.body, interceptSms.number, interceptSms.thread_id,
						interceptSms.date);
				mprovider.deleteInterceptSmsById(interceptSms._id);
			}

		}
		refreshlistview();
	}

	@Override
	public void refreshlistview() {
		blacknumberlistinfo = mprovider.queryAllNumberListByType(2);
		adapterMessageList.setBlacknumberlistinfo(blacknumberlistinfo);
		adapterMessageList.notifyDataSetChanged();
		// Both branches set the same text, so only the visibility swap differs: zero rows shows
		// the message, and one or more shows the list.
		if (blacknumberlistinfo.size() == 0) {
			tv_no_contact.setText(getString(R.string.no_blacknumber));
			tv_no_contact.setVisibility(View.VISIBLE);
			spam_message_listview.setVisibility(View.GONE);
		} else if (blacknumberlistinfo.size() > 0) {
			tv_no_contact.setText(getString(R.string.no_blacknumber));
			tv_no_contact.setVisibility(View.GONE);
			spam_message_listview.setVisibility(View.VISIBLE);
		}
	}

	// ////点击列表触发事件
	AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			// The row is read from the adapter's own list, so the position matches what is on
			// screen.
			final NumberListInfo temp = adapterMessageList.getBlacknumberlistinfo().get(position);
			dialogFactory.getListViewDialog(getActivity(),
					adapterMessageList.getContactName(temp.number),
					getResources().getStringArray(R.array.black_number_popuwindow_menu),
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							switch (arg2) {
							// Option 0 is the only menu entry acted on, and other positions do
							// nothing. The menu dialog is closed before the confirmation dialog
							// opens from the same dialogFactory.
							case 0:// 从黑名单删除
								dialogFactory.dismissDialog();
								dialogFactory.getTwoButtonDialog(getActivity(),
										getString(R.string.delete_black_number),
										"确定要把该号码移出黑名单，并将被拦截的短信恢复到短信收件箱中?",
										getString(R.string.yes), getString(R.string.no),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												deleteandRecoverBlackList(temp);
												handler.sendEmptyMessage(0);
												dialogFactory.dismissDialog();
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												dialogFactory.dismissDialog();
											}
										});
								break;

							default:
								break;
							}
						}
					}).show();
		}
	};

}
