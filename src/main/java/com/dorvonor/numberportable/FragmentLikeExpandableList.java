/*
 * Shows contact groups as an expandable list with a checkbox on each group row and each contact
 * row, so the user can build a selection for the hosting ActivityContactGroupAddContact. In
 * onAttach the fragment takes the activity's group list, per-group contacts and selection set, so
 * both sides work on the same objects. initView then builds the list, the adapter and the bottom
 * button only once. Checkbox clicks add or remove "contactId,name,number" strings in contactIds
 * and then call refreshBtnTxtCount, which puts the count on the button. Scroll callbacks keep a
 * floating copy of the top expanded group's header pinned above the list.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.GroupBean;
import com.dorvonor.numberportable.contactutil.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * onScroll repositions the floating group header; onScrollStateChanged is empty.
 */
public class FragmentLikeExpandableList extends BaseFragment implements
		AbsListView.OnScrollListener
{

	ExpandableListView expandableList;
	View containView;
	Button add_group_menber_btn;
	ExpandableAdapter expandAdapter;

	String fuhaoCallingId;
	/**
	 * Each group map carries "group_id", "group_text" and "group_size". getGroupView calls
	 * toString on group_size, so every map that is shown must have that key.
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/**
	 * Children are keyed by their group's position in groupData, not by group id, so both
	 * structures must be kept in the same order. Each child map is read for "contactId", "name",
	 * "number" and "fuhaoName".
	 */
	Map<Integer, List<Map<String, String>>> childData = new HashMap<Integer, List<Map<String, String>>>();
	private Bitmap normalResource;// 默认头像
	LinearLayout layout_bottom;
	ActivityContactGroupAddContact context;
	String groupId;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		context = (ActivityContactGroupAddContact) activity;
		// Replaces the fragment's own initial collections with the activity's instances, so
		// selections made here are seen directly by the activity, and the reverse.
		if (activity instanceof ActivityContactGroupAddContact)
		{
			ActivityContactGroupAddContact parent = (ActivityContactGroupAddContact) activity;
			this.groupId = parent.groupId;
			this.isFuhao = parent.isFuhao;
			this.fuhaoCallingId = parent.fuhaoCallingId;
			this.groupData = parent.groupData;
			this.childData = parent.childData;
			this.contactIds = parent.contactIds;
		}
	}

	@Override
	public View onBaseFragmentCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		normalResource = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.call_defperson_normal);// 默认头像

		View baseView;
		// initView returns the cached view on later calls, so recreating the fragment's view does
		// not rebuild the adapter.
		baseView = this.initView();
		return baseView;
	}

	private View inflateView(int resource)
	{
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}

	private void initData()
	{
		ContactGroupProvider contactGroupProvider = new ContactGroupProvider(this.context);
		List<GroupBean> group = contactGroupProvider.queryAllGroupInGroupTable();
		// With no groups at all, this returns before even adding the ungrouped entry, so groupData
		// stays as it was supplied.
		if (group == null || (group != null && group.size() <= 0))
		{
			return;
		}
		// 未分组
		Map<String, String> curGroupMap2 = new HashMap<String, String>();
		groupData.add(curGroupMap2);
		curGroupMap2.put("group_id", "-1");
		curGroupMap2.put("group_text", "未分组");
		// 分组
		for (int i = 0; i < group.size(); i++)
		{
			GroupBean groupBean = group.get(i);
			// The group being edited (groupId from the activity) is skipped, so its members are
			// not offered again.
			if (groupBean.getGroupId().equals(groupId))
			{// 剔除当前组
				continue;
			}

			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			curGroupMap.put("group_id", groupBean.getGroupId());
			curGroupMap.put("group_text", groupBean.getGroupName());
		}

		for (int groupPosition = 0; groupPosition < groupData.size(); groupPosition++)
		{
			String groupId = groupData.get(groupPosition).get("group_id");

			// Positions that already have children are left untouched, so lists supplied by the
			// activity are not reloaded; only missing positions are queried.
			if (childData.get(groupPosition) == null)
			{
				List<Map<String, String>> children = new ArrayList<Map<String, String>>();
				if (groupId.equals("-1"))
				{
					// For "-1", GetContactIDsByIDS gives the ids already in some group, and
					// queryContactByContactIDsNotIn fills children with the rest. Otherwise the
					// group's own contact ids are loaded. Both calls pass isFuhao and
					// fuhaoCallingId through.
					String groupsContactids = contactGroupProvider.GetContactIDsByIDS(context);
					contactGroupProvider.queryContactByContactIDsNotIn(this.context,
							groupsContactids, children, this.isFuhao, this.fuhaoCallingId);
				}
				else
				{
					String contactIds = contactGroupProvider.queryContactFromGroupInGroupTable(groupId);
					contactGroupProvider.queryContactByContactIDs(context,
							contactIds, children, this.isFuhao, this.fuhaoCallingId);

				}
				childData.put(groupPosition, children);

				Map<String, String> groupMap = groupData.get(groupPosition);
				// The count is stored as a string: 12 children gives "12", which getGroupView
				// shows as "(12)".
				groupMap.put("group_size",
						new StringBuilder(String.valueOf(children.size()))
								.toString());
			}

		}
	}

	public View initView()
	{
		// Everything is built only on the first call; later calls return the same containView.
		if (containView == null)
		{
			containView = this.inflateView(R.layout.layout_group_contact_list_group);
			expandAdapter = new ExpandableAdapter(this);
			expandableList = (ExpandableListView) containView.findViewById(R.id.list);
			View v = new View(context);
			// An empty header view is added before setAdapter and takes flat position 0, above the
			// first group.
			expandableList.addHeaderView(v);
			expandableList.setAdapter(expandAdapter);
			// Null removes the default expand indicator; getGroupView draws its own arrow instead.
			expandableList.setGroupIndicator(null);

			expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
			{

				@Override
				public void onGroupExpand(int groupPosition)
				{
					// Remembers the just-expanded group for the floating header and counts the
					// expanded groups. groupPositions here is the fragment's Integer map, not the
					// adapter's set of checked groups with the same name.
					the_group_expand_position = groupPosition; // 将当前打开group赋值给统计变量
					groupPositions.put(groupPosition, groupPosition);
					count_expand = groupPositions.size();
				}
			});

			expandableList
					.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
					{

						@Override
						public void onGroupCollapse(int groupPosition)
						{
							groupPositions.remove(groupPosition);
							// After a collapse, the list scrolls so that the collapsed group's
							// header is selected.
							expandableList.setSelectedGroup(groupPosition);
							count_expand = groupPositions.size();
						}
					});

			view_flotage = (LinearLayout) containView
					.findViewById(R.id.topGroup);
			view_flotage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clicking the floating header collapses the group it stands for and scrolls
					// that group into place.
					view_flotage.setVisibility(View.GONE); // 使得悬浮view隐藏;
					expandableList
							.collapseGroup(the_group_expand_position); // 伸缩群组
					expandableList.setSelectedGroup(the_group_expand_position);

				}
			});

			group_content = (TextView) containView.findViewById(R.id.content_001);
			narrowImage = (ImageView) containView.findViewById(R.id.narrowImage);
			// Starts with the expanded-style arrow, because the floating header is shown only for
			// an expanded group.
			narrowImage.setBackgroundResource(R.drawable.group_btn_browser2);

			layout_bottom = (LinearLayout) containView.findViewById(R.id.layout_bottom);
			// Stays hidden until refreshBtnTxtCount sees at least one selection.
			layout_bottom.setVisibility(View.GONE);
			add_group_menber_btn = (Button) containView
					.findViewById(R.id.add_group_menber_btn);
			add_group_menber_btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// Passes the shared selection set, each entry shaped "contactId,name,number",
					// to the activity.
					context.select(contactIds,context);
				}
			});
			add_group_menber_btn.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					// Runs on every setText. Spaces are removed before the label is compared with
					// the literal 添加, so the button is disabled exactly when its label is that
					// literal, for example when selectBtnName is 添加 and nothing is selected. It is
					// enabled again once a "(n)" suffix is appended.
					if ("添加".equals(add_group_menber_btn.getText().toString()
							.replaceAll(" ", "")))
					{
						add_group_menber_btn.setEnabled(false);
					}
					else
					{
						add_group_menber_btn.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});
			ActivityContactGroupAddContact activity = this.context;
			// Adds a count to the label: three entries give selectBtnName followed by "(3)".
			if (contactIds.size() == 0)
			{
				add_group_menber_btn.setText(activity.selectBtnName);
			}
			else
			{
				add_group_menber_btn.setText(activity.selectBtnName + "("
						+ contactIds.size() + ")");
			}
		}
		return containView;
	}

	/**
	 * Shared with the activity from onAttach. Entries are "contactId,name,number" strings, so a
	 * contact matches only when all three parts agree, and the Set drops duplicate entries.
	 */
	public Set<String> contactIds;

	@Override
	public void onResume()
	{
		super.onResume();
		// Recomputes the label and the bottom bar from the shared set each time the fragment
		// resumes.
		this.refreshBtnTxtCount();
	}

	public void refreshBtnTxtCount()
	{
		ActivityContactGroupAddContact activity = this.context;
		// The activity updates its own select state first. layout_bottom is then used without a
		// null check, so this method may run only after initView has created the view.
		activity.ChangeSelectStatus();
		if (contactIds.size() == 0)
		{
			layout_bottom.setVisibility(View.GONE);
			if (add_group_menber_btn != null)
			{
				add_group_menber_btn.setText(activity.selectBtnName);
			}
		}
		else
		{
			layout_bottom.setVisibility(View.VISIBLE);
			if (add_group_menber_btn != null)
			{
				add_group_menber_btn.setText(activity.selectBtnName + "("
						+ contactIds.size() + ")");
			}
		}
	}

	boolean isFuhao = false;

	/**
	 * Reads the fragment's groupData, childData and contactIds directly; the constructor argument
	 * is not stored.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter
	{

		public ExpandableAdapter(FragmentLikeExpandableList elv)
		{
			super();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Returns only the contact's name, not the whole child map.
			return childData.get(groupPosition).get(childPosition).get("name").toString();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Child and group ids are simply their positions.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			if (childData != null && childData.get(groupPosition) != null)
			{
				return childData.get(groupPosition).size();
			}
			else
			{
				return 0;
			}
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			// Rows are recycled, so every text field and the checkbox state are rewritten on each
			// bind.
			View view = convertView;
			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.layout_group_contact_list_group_child_item, null);
			}

			String contact_id = childData.get(groupPosition).get(childPosition)
					.get("contactId");
			String contactName = childData.get(groupPosition).get(childPosition)
					.get("name");
			String contactNumber = childData.get(groupPosition)
					.get(childPosition).get("number");

			TextView title = (TextView) view.findViewById(R.id.child_text);
			title.setText(contactName);

			TextView title2 = (TextView) view.findViewById(R.id.child_text2);
			title2.setText(contactNumber);

			ImageView view1 = (ImageView) view.findViewById(R.id.child_image);

			TextView fuhaoname = (TextView) view.findViewById(R.id.fuhaoname);

			FrameLayout img_header = (FrameLayout) view
					.findViewById(R.id.img_header);
			// The avatar frame is hidden on each contact row.
			img_header.setVisibility(View.GONE);

			String fuhaoName = childData.get(groupPosition)
					.get(childPosition).get("fuhaoName").toString();
			fuhaoname.setText(fuhaoName);

			CheckBox item_checkbox = (CheckBox) view
					.findViewById(R.id.item_checkbox);
			// The listener does not capture the bound row. It reads the "group,child" tag set
			// below, so after recycling a click acts on whichever row the view currently shows;
			// for example, tag "2,5" resolves to childData.get(2).get(5).
			item_checkbox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox cb = (CheckBox) v;
					String groupPositionchildPostions = v.getTag().toString();
					String[] split = groupPositionchildPostions.split(",");
					String groupPosition = split[0];
					String childPosition = split[1];

					if (cb.isChecked())
					{

						if (contactIds != null && childData != null
								&& groupPosition != null
								&& childPosition != null
								&& childData.get(Integer.valueOf(groupPosition)) != null
								&& childData.get(Integer.valueOf(groupPosition)).get(
										Integer.valueOf(childPosition)) != null)
						{
							String contact_id = childData
									.get(Integer.valueOf(groupPosition))
									.get(Integer.valueOf(childPosition))
									.get("contactId");
							String contactName = childData
									.get(Integer.valueOf(groupPosition))
									.get(Integer.valueOf(childPosition))
									.get("name");
							String contactNumber = childData
									.get(Integer.valueOf(groupPosition))
									.get(Integer.valueOf(childPosition))
									.get("number");

							// Checking adds the composite string and unchecking removes the same
							// string. The group's checkbox state is not changed here.
							contactIds.add(String.valueOf(contact_id + ","
									+ contactName + "," + contactNumber));
						}

					}
					else
					{
						if (contactIds != null && childData != null
								&& groupPosition != null
								&& childPosition != null
								&& childData.get(Integer.valueOf(groupPosition)) != null
								&& childData.get(Integer.valueOf(groupPosition)).get(
										Integer.valueOf(childPosition)) != null)
						{
							String contact_id = childData
									.get(Integer.valueOf(groupPosition))
									.get(Integer.valueOf(childPosition))
									.get("contactId");
							String contactName = childData
									.get(Integer.valueOf(groupPosition))
									.get(Integer.valueOf(childPosition))
									.get("name");
							String contactNumber = childData
									.get(Integer.valueOf(groupPosition))
									.get(Integer.valueOf(childPosition))
									.get("number");
							contactIds.remove(String.valueOf(contact_id + ","
									+ contactName + "," + contactNumber));
						}
					}
					refreshBtnTxtCount();
				}
			});
			// The tag and checked state are set after the listener. setChecked does not trigger an
			// OnClickListener, so restoring the box from contactIds adds or removes nothing.
			item_checkbox.setTag(groupPosition + "," + childPosition);
			if (contactIds.contains(String.valueOf(contact_id + ","
					+ contactName + "," + contactNumber)))
			{
				item_checkbox.setChecked(true);
			}
			else
			{
				item_checkbox.setChecked(false);
			}
			return view;
		}

		/**
		 * Positions of groups whose own checkbox is checked, stored as strings such as "2". This
		 * is separate from the fragment's Integer map of expanded groups.
		 */
		public Set<String> groupPositions = new HashSet<String>();

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
		{
			View view = convertView;
			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.layout_group_contact_list_group_parent_item, null);
			}
			TextView title = (TextView) view.findViewById(R.id.content_001);
			title.setText(getGroup(groupPosition).toString());

			TextView count = (TextView) view.findViewById(R.id.count);
			count.setText("("
					+ groupData.get(groupPosition).get("group_size").toString()
					+ ")");

			ImageView image = (ImageView) view.findViewById(R.id.narrowImage);
			CheckBox item_checkbox = (CheckBox) view
					.findViewById(R.id.item_checkbox);
			item_checkbox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox cb = (CheckBox) v;
					// The tag is an Integer turned into a string here, so "2" matches the
					// String.valueOf form used when the box is restored below, and it is parsed
					// back to look up childData.
					String groupPosition = v.getTag().toString();
					if (cb.isChecked())
					{
						List<Map<String, String>> childs = childData
								.get(Integer.valueOf(groupPosition));

						// The group position is recorded even when the group has no child list,
						// but the button label is refreshed only when children exist.
						groupPositions.add(groupPosition);
						if (childs != null)
						{
							for (int i = 0; i < childs.size(); i++)
							{
								String contact_id = childs.get(i).get(
										"contactId");
								String contactName = childs.get(i).get("name");
								String contactNumber = childs.get(i).get(
										"number");

								contactIds.add(String.valueOf(contact_id + ","
										+ contactName + "," + contactNumber));
							}
							refreshBtnTxtCount();
						}
					}
					else
					{
						List<Map<String, String>> childs = childData
								.get(Integer.valueOf(groupPosition));
						groupPositions.remove(groupPosition);
						if (childs != null)
						{
							for (int i = 0; i < childs.size(); i++)
							{
								String contact_id = childs.get(i).get(
										"contactId");
								String contactName = childs.get(i).get("name");
								String contactNumber = childs.get(i).get(
										"number");
								contactIds.remove(String.valueOf(contact_id
										+ "," + contactName + ","
										+ contactNumber));
							}
							refreshBtnTxtCount();
						}
					}
					// Rebinds all rows so this group's child checkboxes pick up their new state
					// from contactIds.
					notifyDataSetChanged();
				}

			});
			item_checkbox.setTag(Integer.valueOf(groupPosition)); // 保存为 group position
			if (groupPositions.contains(String.valueOf(groupPosition)))
			{
				item_checkbox.setChecked(true);
			}
			else
			{
				item_checkbox.setChecked(false);
			}

			// The arrow icon follows the group's expansion state.
			if (isExpanded)
			{
				image.setBackgroundResource(R.drawable.group_btn_browser2);
			}
			else
			{
				image.setBackgroundResource(R.drawable.group_btn_browser);
			}
			return view;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupData.get(groupPosition).get("group_text")
					.toString();
		}

		@Override
		public int getGroupCount()
		{
			return groupData.size();
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		private int mHideGroupPos = -1;

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Child rows take no list selection; choosing a contact goes through its checkbox.
			return false;
		}

		public void hideGroup(int groupPos)
		{
			mHideGroupPos = groupPos;
		}

		// 将所有组中联系人添加到contactIds
		public void selectAll()
		{
			// Marks each group as checked and adds each child's entry. refreshBtnTxtCount and
			// notifyDataSetChanged run once after the loops, not once per group.
			for (int groupPosition = 0; groupPosition < groupData.size(); groupPosition++)
			{
				groupPositions.add(String.valueOf(groupPosition));
				List<Map<String, String>> childs = childData
						.get(groupPosition);
				if (childs != null)
				{
					for (int i = 0; i < childs.size(); i++)
					{
						String contact_id = childs.get(i).get("contactId");
						String contactName = childs.get(i).get("name");
						String contactNumber = childs.get(i).get("number");

						contactIds.add(String.valueOf(contact_id + ","
								+ contactName + "," + contactNumber));
					}
				}
			}
			refreshBtnTxtCount();
			notifyDataSetChanged();
		}

		// 取消全选
		public void disSelectAll()
		{
			// Removes only entries built from the current children, so other strings in the shared
			// set stay.
			for (int groupPosition = 0; groupPosition < groupData.size(); groupPosition++)
			{
				groupPositions.remove(String.valueOf(groupPosition));
				List<Map<String, String>> childs = childData
						.get(groupPosition);
				if (childs != null)
				{
					for (int i = 0; i < childs.size(); i++)
					{
						String contact_id = childs.get(i).get("contactId");
						String contactName = childs.get(i).get("name");
						String contactNumber = childs.get(i).get("number");

						contactIds.remove(String.valueOf(contact_id + "," + contactName + "," + contactNumber));
					}
				}
			}
			refreshBtnTxtCount();
			notifyDataSetChanged();
		}

		private boolean isallselected()
		{
			// Compares the number of checked group boxes with the group count. Contacts checked
			// one by one do not count, and with no groups 0 equals 0, so it returns true.
			return groupPositions.size() == getGroupCount();
		}
	}

	private ImageView narrowImage;
	/**
	 * Height in pixels of a group row, measured in onScroll when a group row is at the top; it
	 * stays zero until then.
	 */
	private int indicatorGroupHeight;

	/**
	 * The group whose header the floating view stands for; -1 until a group is expanded.
	 */
	private int the_group_expand_position = -1; // 设置记录当前展开的group的变量
	/**
	 * Kept equal to the size of the expanded-groups map by the expand and collapse listeners.
	 */
	private int count_expand = 0;// 计数器， 计数当前开启group数

	private Map<Integer, Integer> groupPositions = new HashMap<Integer, Integer>();

	private LinearLayout view_flotage = null; // 悬浮的 group view

	private TextView group_content = null;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// At the top of the list the group's real header is visible, so the floating copy is
		// hidden.
		if (firstVisibleItem == 0)
		{
			view_flotage.setVisibility(View.GONE);
		}

		// The flat position of the row under the list's top-left pixel, that is, the row partly
		// hidden at the top.
		int npos = view.pointToPosition(0, 0);

		if (npos != AdapterView.INVALID_POSITION)
		{

			long pos = expandableList.getExpandableListPosition(npos);

			// 取得顶部项的组和子项
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);

			// Only a group row is measured; while children are at the top, the last measured
			// height is kept.
			if (childPos == AdapterView.INVALID_POSITION)
			{
				View groupView = expandableList.getChildAt(npos
						- expandableList.getFirstVisiblePosition());
				// 取得group的高度
				indicatorGroupHeight = groupView.getHeight();
			}

			if (indicatorGroupHeight == 0)
			{
				// Nothing is positioned until a group row has been measured; returning here also
				// skips the margin update below.
				return;
			}

			if (count_expand > 0)
			{
				// The floating header takes the top row's group text. It is shown only while that
				// group is expanded, and hidden when no group is expanded.
				the_group_expand_position = groupPos;
				group_content.setText(groupData
						.get(the_group_expand_position).get("group_text"));// 赋值
				if (the_group_expand_position == groupPos
						&& expandableList
								.isGroupExpanded(groupPos))
				{
					view_flotage.setVisibility(View.VISIBLE); // 显示view
				}
				else
				{
					view_flotage.setVisibility(View.GONE);
				}
			}

			if (count_expand == 0)
			{
				view_flotage.setVisibility(View.GONE);
			}

		}
		if (the_group_expand_position != -1)
		{
			// 计算悬浮组的可见高度，被下一组顶上去时上移
			int showHeight = getHeight();

			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view_flotage
					.getLayoutParams();
			// A negative margin slides the header up by the part covered by the next group.
			// Example: with indicatorGroupHeight 60 and the next group's row top at 40, showHeight
			// is 40 and topMargin is -20. With no other group under it, showHeight is 60 and the
			// margin is 0.
			layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			view_flotage.setLayoutParams(layoutParams);

		}
	}

	private int getHeight()
	{
		int showHeight = indicatorGroupHeight;

		// Probes the row just below where the floating header ends. If that row belongs to a
		// different group, its top tells how much of the header can still show.
		int nEndPos = expandableList.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION)
		{
			// 取得下一个Item的位置
			long pos = expandableList.getExpandableListPosition(nEndPos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != the_group_expand_position)
			{
				View viewNext = expandableList.getChildAt(nEndPos
						- expandableList.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}
		}
		return showHeight;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void SelectAll()
	{
		// These calls go to the adapter created in initView, so they need the view built first.
		expandAdapter.selectAll();
	}

	@Override
	public void CancelSelectAll()
	{
		expandAdapter.disSelectAll();
	}

	@Override
	public boolean IsAllSelected()
	{
		return expandAdapter.isallselected();
	}
}
