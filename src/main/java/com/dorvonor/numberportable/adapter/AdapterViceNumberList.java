/*
 * A list adapter over a list of number strings, plus a Handler that applies the result of
 * switching one such number on or off. Every row inflates the same layout. A success message
 * stores the new status through ViceNumberProvider, refreshes the list, hides and clears any
 * progress view, and fires a global number-list update. A failure message hides the progress view
 * and shows a one-button dialog whose text depends on the reported Status.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.view.LoadingProgressBarView;
import com.dorvonor.numberportable.view.NumberManagerView;

import java.util.ArrayList;
import java.util.List;

public class AdapterViceNumberList extends BaseAdapter {

	private Context context;
	private View view;
	private ArrayList<String> viceNumberList;
	private final int ON_OFF_SUCCEED = 1;
	private final int ON_OFF_FAILED = -1;
	private LoadingProgressBarView loadingProgressBarView;
	private NumberManagerView numberManagerView;
	private int position_clicked;
	private LayoutInflater mInflater;

	public AdapterViceNumberList(Context m_context, View m_view,
			List<String> numberList, NumberManagerView numberManagerView) {
		context = m_context;
		view = m_view;
		// The cast requires the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException here. The list is held by reference, so later changes the caller
		// makes show up after notifyDataSetChanged.
		viceNumberList = (ArrayList<String>) numberList;
		mInflater = LayoutInflater.from(context);
		this.numberManagerView = numberManagerView;
	}

	private void notifyDataChange() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return viceNumberList.size();
	}

	@Override
	public Object getItem(int position) {
		return viceNumberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call: convertView is replaced, not reused, and the row
		// is not attached to parent.
		convertView = mInflater.inflate(R.layout.item_vicenumbermgr_vicelistview, null);
		
		return convertView;
	}

	/**
	 * 操作副号的类 1.同步协议和本地数据 2.发通知 3.更新UI
	 */
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast before the switch, so even an unknown code throws ClassCastException
			// unless obj is a ViceNumberInfo or null. Codes other than the two result constants do
			// nothing.
			int resCode = msg.what;
			ViceNumberInfo viceNumberInfo = (ViceNumberInfo) msg.obj;
			switch (resCode) {
			case ON_OFF_SUCCEED:
				// The stored status is written first, so the list refresh and the global update
				// that follow run after the new status is saved.
				ViceNumberProvider.setViceNumberStatus(context,
						viceNumberInfo.Number, viceNumberInfo.Status);
				notifyDataChange();
				if (loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				// The progress view is cleared after hiding, so a later message only hides a
				// progress view that has been set again.
				loadingProgressBarView = null;
				Global.fireUpdateNumberList();  // fire update number list
				break;
			case ON_OFF_FAILED:
				if (loadingProgressBarView != null) {
					loadingProgressBarView.hidden();
				}
				loadingProgressBarView = null;
				String text;
				// When Status is true, the power-off failure text is chosen; otherwise the
				// power-on one.
				if (viceNumberInfo.Status) {
					text = "副号关机失败.";
				} else {
					text = "副号开机失败.";
				}
				// The factory is final so the button listener can reach it and close its own
				// dialog.
				final DialogFactory dialogFactory = new DialogFactory(context);
				dialogFactory.createSingerButtonDialog("提示", text,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogFactory.hideDialog();
							}
						});
				break;
			default:
				break;
			}
		}
	};
}
