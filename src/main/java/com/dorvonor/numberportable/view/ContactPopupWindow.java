package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下拉的分组列表（通话记录的号码分组、联系人分组）和按钮下方的菜单。
 * 分组行的 tv_item3 带分组id（文字和 tag），关闭时向 handler 发消息 2 让标题箭头复原
 */
public class ContactPopupWindow extends PopupWindow {

	private static final int MESSAGE_DISMISS = 2;

	private Handler handler;

	/** 菜单 */
	public ContactPopupWindow(Activity activity, String[] items, OnItemClickListener onItemClick,
			View.OnClickListener onManageClick) {
		super(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.contact_pop_menu, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.contact_pop_menuitem, R.id.tv_item, items));
		listView.setOnItemClickListener(onItemClick);
		init(view, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** 通话记录的号码分组："-2" 全部、"0" 主号、其他为副号 */
	public ContactPopupWindow(Activity activity, final ArrayList<ViceNumberInfo> vicelist,
			OnItemClickListener onItemClick, View.OnClickListener onManageClick, Handler handler) {
		this(activity, onItemClick, onManageClick, handler, false, new RowSource() {
			public int size() {
				return vicelist.size();
			}

			public String[] row(int position) {
				ViceNumberInfo info = vicelist.get(position);
				String name = "-2".equals(info.CallingID) ? "通话记录" : "0".equals(info.CallingID) ? "主号" : "副号"
						+ info.CallingID;
				return new String[] { name, info.Number, info.CallingID };
			}
		});
	}

	/** 联系人分组，showManage 时列表下方有“分组管理” */
	public ContactPopupWindow(Activity activity, final List<GroupBean> groups, OnItemClickListener onItemClick,
			View.OnClickListener onManageClick, Handler handler, boolean showManage) {
		this(activity, onItemClick, onManageClick, handler, showManage, new RowSource() {
			public int size() {
				return groups.size();
			}

			public String[] row(int position) {
				GroupBean group = groups.get(position);
				return new String[] { group.getGroupName(), group.getGroupCount(), group.getGroupId() };
			}
		});
	}

	private interface RowSource {
		int size();

		/** {名称, 号码或人数, id} */
		String[] row(int position);
	}

	private ContactPopupWindow(final Activity activity, OnItemClickListener onItemClick,
			View.OnClickListener onManageClick, Handler handler, boolean showManage, final RowSource rows) {
		super(activity);
		this.handler = handler;
		View view = LayoutInflater.from(activity).inflate(R.layout.contact_pop_grouplist, null);
		ListView listView = (ListView) view.findViewById(R.id.grouplist);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return rows.size();
			}

			public Object getItem(int position) {
				return rows.row(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.contact_pop_listitem, parent, false);
				}
				String[] row = rows.row(position);
				((TextView) convertView.findViewById(R.id.tv_item)).setText(row[0]);
				((TextView) convertView.findViewById(R.id.tv_item1)).setText(row[1] == null ? "" : row[1]);
				TextView id = (TextView) convertView.findViewById(R.id.tv_item3);
				id.setText(row[2]);
				id.setTag(row[2]);
				return convertView;
			}
		});
		listView.setOnItemClickListener(onItemClick);
		View manage = view.findViewById(R.id.tv_Groupmanage);
		manage.setVisibility(showManage ? View.VISIBLE : View.GONE);
		manage.setOnClickListener(onManageClick);
		init(view, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void init(View view, int width) {
		setContentView(view);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (handler != null) {
					handler.sendEmptyMessage(MESSAGE_DISMISS);
				}
			}
		});
	}

	/** 显示在标题栏下方 */
	public void showPOPBottom(View anchor) {
		showAsDropDown(anchor);
	}

	/** 显示在按钮下方，右对齐 */
	public void showPOPBottom2(View anchor) {
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth(), 0);
	}
}
