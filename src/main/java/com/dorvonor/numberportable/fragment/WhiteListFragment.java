/*
 * Shows the whitelist numbers stored by InterceptProvider (list type 1) and lets the user delete
 * one through a dialog. onCreate builds the provider before the view exists, because findView
 * queries it straight away. refreshlistview is the one path that reloads data: it runs on every
 * onResume, after each delete, and when the Handler gets message 0. Each run re-queries the
 * provider, gives the fresh list to the adapter, and switches between the list and the empty-state
 * text.
 */
package com.dorvonor.numberportable.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.WhiteNumberAdapter;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.InterceptProvider;

import java.util.ArrayList;

public class WhiteListFragment extends BaseFragment
{
	private ListView white_number_listview;
	private InterceptProvider mprovider;
	private TextView tv_no_contact;
	/**
	 * Replaced with a new list on every refresh rather than changed in place, so the adapter must
	 * be handed each new list.
	 */
	private ArrayList<NumberListInfo> whitenumberlistinfo;

	private WhiteNumberAdapter adapterMessageList;
	private DialogFactory dialogFactory = new DialogFactory();

	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = findView();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mprovider = new InterceptProvider(getActivity());
	}
	/**
	 * Built without a Looper argument, so it runs on the thread that created the fragment. Message
	 * 0 triggers a refresh and every other code is ignored.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					refreshlistview();
					break;
				default:
					break;
			}
		}
	};
	
	private View findView()
	{
		// Inflated with a null parent, so the layout's root parameters are not applied against the
		// fragment container.
		View view = getActivity().getLayoutInflater().inflate(R.layout.spam_message_list_layout, null);
		white_number_listview = (ListView)view.findViewById(R.id.contactlist);
		tv_no_contact = (TextView) view.findViewById(R.id.tv_no_contact);
		
		// 1 = 白名单类型
		whitenumberlistinfo = mprovider.queryAllNumberListByType(1);
		adapterMessageList = new WhiteNumberAdapter(mprovider, whitenumberlistinfo, getActivity());
		white_number_listview.setAdapter(adapterMessageList);
		white_number_listview.setOnItemClickListener(itemclicklistener);
		// This only hides the list when it is empty; showing it again when entries come back is
		// left to refreshlistview.
		if (whitenumberlistinfo.size() == 0)
		{
			tv_no_contact.setText(getString(R.string.no_blacknumber));
			tv_no_contact.setVisibility(View.VISIBLE);
			white_number_listview.setVisibility(View.GONE);
		}
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		refreshlistview();
	}
	
	private void deleteWhiteList(NumberListInfo nlinfo)
	{
		mprovider.deleteNumberListById(nlinfo._id);
		refreshlistview();
	}
	
	AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The clicked position indexes the adapter's current list, so the adapter must hold
			// the same list the ListView shows. The entry is final so the dialog listener below
			// can capture it.
			final NumberListInfo temp = adapterMessageList.getWhitelist().get(position);
			final Dialog listViewDialog = dialogFactory.getListViewDialog(getActivity(), adapterMessageList.getContactName(temp.number), getResources().getStringArray(R.array.white_number_popuwindow_menu),
					new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> adapter, View view, int position2, long id)
						{
							// position2 is an index into the white_number_popuwindow_menu array.
							// Only index 0 acts, and any other choice leaves the dialog open.
							switch (position2)
							{
							case 0:// 删除
								deleteWhiteList(temp);
								handler.sendEmptyMessage(0);
								
								// The dialog is closed through the factory that built it, not
								// through the listViewDialog reference.
								dialogFactory.dismissDialog();
								break;
							default:
								
								break;
							}
						}
					});
			listViewDialog.show();
		}
	};
	
	@Override
	public void refreshlistview()
	{
		whitenumberlistinfo = mprovider.queryAllNumberListByType(1);
		adapterMessageList.setWhitelist(whitenumberlistinfo);
		adapterMessageList.notifyDataSetChanged();
		// Both branches set the text and visibility. Deleting the last entry shows the empty text,
		// and a later refresh with entries brings the list back. Sizes are never negative, so the
		// else-if covers every non-empty case.
		if (whitenumberlistinfo.size() == 0)
		{
			tv_no_contact.setText(getString(R.string.no_whitenumber));
			tv_no_contact.setVisibility(View.VISIBLE);
			white_number_listview.setVisibility(View.GONE);
		}
		else if (whitenumberlistinfo.size() > 0)
		{
			tv_no_contact.setText(getString(R.string.no_blacknumber));
			tv_no_contact.setVisibility(View.GONE);
			white_number_listview.setVisibility(View.VISIBLE);
		}
	}
}
