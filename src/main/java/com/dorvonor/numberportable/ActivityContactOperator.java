/*
 * Shows the contacts of one group, named by the CurrentGroupName extra, in a selectable list and
 * lets the user delete the selected contacts, move them to another number's group, or toggle
 * select-all. The bottom-bar buttons read the selection list kept by the ContactView adapter and
 * confirm through a MenuPopupWindow. They then do the provider work on a background thread and
 * post a message to handler, which updates the views on the UI thread. A floating letter overlay
 * is added to the window manager in onCreate and removed in onDestroy, so those two calls are
 * paired.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.view.ContactView;
import com.dorvonor.numberportable.view.LoadingProgressBarView;
import com.dorvonor.numberportable.view.MenuPopupWindow;

import java.util.List;

public class ActivityContactOperator extends Activity {
	Context context;
	private FrameLayout listContainer;
	TextView txtOverlay;
	ContactView contactView;
	 View view;
	MenuPopupWindow promptPopupWindow;
	MenuPopupWindow promptPopupWindow2;
	TextView titleView;
	List vices;
	List vicesGroupId;
	String currentGroupName;
	private AndroidApplication app = null;
	private LoadingProgressBarView loadingProBar;
	/**
	 * Public and static, so it is shared by every instance; a move batch sets it true before its
	 * loop and false just before the last addGroupContact call.
	 */
	public static boolean isOperator=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		ActivityBase.listActivity.add(this);
		//group名称
		Bundle bundle = new Bundle();
		// getExtras returns null when the intent has no extras, and currentGroupName then stays
		// null.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			currentGroupName = bundle.getString("CurrentGroupName");
		}
		// The overlay is inflated outside the content layout, starts invisible and is passed to
		// ContactView.
		txtOverlay = (TextView) LayoutInflater.from(context).inflate(
				R.layout.popup_char_textview, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the overlay floats above the list without taking key
		// or touch input.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// If attaching the overlay throws, the error is only printed and creation continues.
		try {
			windowManager.addView(txtOverlay, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_contact_operator);

		app = (AndroidApplication) this.getApplication();
		 view=this.findViewById(R.id.operator_bottom);
		loadingProBar=new LoadingProgressBarView(this);
		titleView = (TextView) this.findViewById(R.id.title);
		listContainer = (FrameLayout) this.findViewById(R.id.operator_middle);
		//显示通讯录
		contactView = new ContactView(this, ContactView.OPERATOR_CONTACT,currentGroupName, handler, null, txtOverlay);
		listContainer.addView(contactView);
		// vices becomes the list of target numbers offered by the move popup.
		vices = NumberNameProvider.query(this);
		//判断主号
		for (int i = 0; i < vices.size(); i++) {
			if (((ViceNumberInfo) vices.get(i)).CallingID.equals("0")) {
				((ViceNumberInfo) vices.get(i)).NickName = "主号";// 增加主号名称
				if ("main".equals(currentGroupName)) { 
					vices.remove(i);
				}
			} else if (((ViceNumberInfo) vices.get(i)).NickName
					.equals(currentGroupName)) {
				vices.remove(i);
			}
		}
		Button delBtn = (Button) this.findViewById(R.id.delBtn);
		delBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The null checks make a tap before the adapter or its selection exists do
				// nothing.
				if ((contactView != null) && (contactView.adapter != null) && (contactView.adapter.selection != null)) {
					final List<String> selectContact = contactView.adapter.selection;
					if (selectContact.size() > 0) {
						// The message shows the count; for example, 3 selected gives 将会删除3个联系人.
						promptPopupWindow = new MenuPopupWindow(ActivityContactOperator.this,"提示","将会删除" + selectContact.size() + "个联系人" , new OnClickListener() {
							@Override
							public void onClick(View v) {
								promptPopupWindow.hide();
								Button view=(Button) v;//删除按钮
								String viewText = view.getText().toString();
								// Only the 确定 button deletes; any other button just hides the
								// popup.
								if (viewText.equals("确定")) {//确定删除才执行删除
									loadingProBar.show(ActivityContactOperator.this.view);
									titleView.setText("请选择联系人");
									// Deletion runs off the UI thread. Handler message 2 hides the
									// loading bar and clears the selection.
									new Thread(){
										@Override
										public void run() {
											try{
											// Builds comma-prefixed id lists; for example, ids 5
											// and 9 with raw ids 12 and 20 give ",5,9" and
											// ",12,20", which removeAllContact receives as they
											// are.
											StringBuffer ids = new StringBuffer("");
											StringBuffer rawIds = new StringBuffer("");
											for (int i = 0; i < selectContact.size();i++) {
												int id = Integer.valueOf(selectContact.get(i));
												 long rawContactId = ContactGroupProvider.getRawContactId(id);
												 rawIds.append("," + rawContactId);
												 ids.append("," + id);
											}
											ContactGroupProvider.removeAllContact(ids.toString(), rawIds.toString(),currentGroupName);
											handler.sendEmptyMessage(2);	
											}	catch (NumberFormatException e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
							}
						});
						promptPopupWindow.show(v);
					}
				}
			}		
		});
		Button movtoBtn = (Button) this.findViewById(R.id.movtoBtn);
		movtoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final List<String> selectContact = contactView.adapter.selection;
				if (selectContact.size() > 0) {
					// The select-style popup lists vices, and its whichSelect is read after 确定 as
					// the chosen target name.
					promptPopupWindow2 = new MenuPopupWindow(context,"提示","select",vices,
							new OnClickListener() {
								@Override
								public void onClick(View view) {
									promptPopupWindow2.dismiss();
									Button button = (Button) view;
									String viewText = button.getText().toString();
									if (viewText.equals("确定")) {
										final String toGroupName1 = promptPopupWindow2.whichSelect;
										// With no vices or no choice, no thread starts and the
										// selection stays as it is.
										if ((vices.size() != 0) && (toGroupName1 != null) && (!"".equals(toGroupName1))) {
											contactView.openLoading();
											new Thread() {
												@Override
												public void run() {
													super.run();
													try{
														String toGroupName = null;
														// whichSelect is read again inside the thread, and
														// an empty value returns before message 3 is sent.
														toGroupName = promptPopupWindow2.whichSelect;
														if ((toGroupName == null) || ("".equals(toGroupName)))
															return;
														// The display name 主号 maps back to the key "main",
														// the same key that currentGroupName holds for the
														// main group.
														if (toGroupName.equals("主号")) {
															toGroupName = "main";// 主号随便用个字母替代
														}
														List<String> selectContact = contactView.adapter.selection;
														if (selectContact.size() > 0) {
															int selectSize = selectContact.size();
															isOperator=true;
															// For example, with 3 contacts isOperator is true
															// for i=0 and i=1 and is set false at i=2, before
															// the last contact is moved.
															for (int i = 0; i < selectSize; i++) {
																if(i == selectSize -1){
																	isOperator=false;
																}
																int contactId = Integer.valueOf(selectContact.get(i));
																ContactGroupProvider.addGroupContact(contactId,currentGroupName,toGroupName);
															}
															// Message 3 clears the selection and reloads the
															// list on the UI thread.
															handler.sendEmptyMessage(3);
														}
													}catch (NumberFormatException e){
														e.printStackTrace();
													}
												
												}
											}.start();
										}
									}
								}
							});
				promptPopupWindow2.show(v);
				}
			}
		});
		
		// (全选、全取消)
		Button selAllBtn = (Button) this.findViewById(R.id.selAllBtn);
		selAllBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Button btn = (Button)view;
				String text = btn.getText().toString();
				
				// The button label holds the state: 全选 selects all and switches to 全取消, and the
				// other label does the reverse; notifyDataSetChanged redraws the rows.
				if(text.equals("全选")){
					btn.setText("全取消");
					contactView.adapter.selectAll();
					contactView.adapter.notifyDataSetChanged();
				}else{
					btn.setText("全选");
					contactView.adapter.unSelectAll();
					contactView.adapter.notifyDataSetChanged();
				}
				
			}
		});
	}
	
	/**
	 * Uses the high-resolution title drawables when the width is above 480 px. If the
	 * application's cached width is 0 or less, it reads the display metrics, caches the width and
	 * calls itself again.
	 */
	private void setTitleWidth(){
		int widthPixels = app.getWp();
		LinearLayout titleBG = (LinearLayout) this.findViewById(R.id.operator_top);
		ImageView titleShowdow = (ImageView) this.findViewById(R.id.operator_title_showdow);
		if (widthPixels > 0) {
			if (widthPixels > 480) { // 高分辨率
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}

		} else { // 重新读取分辨率然后重新设置
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			widthPixels = dm.widthPixels;
			app.setWp(widthPixels);
			
			setTitleWidth();
		}
	}

	/**
	 * Removes the overlay added in onCreate. Nulling contactView makes a late message 2 skip the
	 * list work.
	 */
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(txtOverlay);
		 contactView=null;
		 context=null;
		 promptPopupWindow=null;
		 promptPopupWindow2=null;
		 titleView=null;
		 vices=null;
		 view=null;
		super.onDestroy();
	}

	/**
	 * Message 1 carries the current selection (List<String>) in obj and updates the title count.
	 * Message 2 hides the loading bar and resets the list after a delete. Message 3 resets the
	 * list after a move.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj must be a List<String>, because the cast is unchecked.
				List<String> selects = (List<String>) msg.obj;
				if (selects.size() > 0) {
					titleView.setText("已选择联系人（" + selects.size() + "）");
				} else {
					titleView.setText("请选择联系人");
				}
				break;
			case 2:
				loadingProBar.hidden();
				// The list is touched here on the UI thread, and not once the screen is destroyed.
				if (contactView != null) {
					contactView.adapter.unSelectAll();
					contactView.handler.sendEmptyMessage(1);
				}
				break;
			case 3:
				contactView.adapter.unSelectAll();
				contactView.refreshListViewForAdd();
			}

		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result code 11 to the launching activity and finishes; the key event still
		// goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(11);
			  finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 12 from a started activity reloads the contact list.
		if (resultCode == 12) {
			contactView.refreshListView();
		}
	}
	
}
