/*
 * Settings hub for number management. It shows two lists built from string arrays, one for
 * settings and one for version/help/about, each nested in the parent ScrollView. It also shows two
 * SlipButton switches, one for message receiving and one for adding contacts. setImgDrawable
 * copies the stored SettingUtil values onto the switches. Their listeners call
 * SettingUtil.saveMessageReceive and saveAddContact with only the context, never the new state.
 * Turning message receiving off goes through a confirm dialog. initMsgAc looks up views by id, so
 * it must run after setContentView.
 */
package com.dorvonor.numberportable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.dorvonor.numberportable.adapter.AdapterNumberMgrSetting;
import com.dorvonor.numberportable.util.BackHomeEvent;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.VersionCheck;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.view.ListViewRun;
import com.dorvonor.numberportable.view.SlipButton;

/**
 * 号卡管理设置类
 */
public class ActivityNumberManagerSetting extends ActivityBase {

	Context context;

	View view;

	private DialogFactory dialog;

	// 是否接收短信
	SlipButton messageCtrl1;

	// 新增联系人设置
	SlipButton addContactCtrl1;
	
	private DialogFactory MessageDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_numbermanager_setting);
		context = this;
		// This view is inflated but never attached to the screen; it is only passed on to
		// VersionCheck.detectVersion.
		view = LayoutInflater.from(context).inflate(R.layout.view_numbermanager, null);
		initSettingView();
		initVersionView();
		listActivity.add(this);

		initMsgAc();
	}

	private void initMsgAc() {
		ScrollView scr = (ScrollView) this.findViewById(R.id.parentScro);
		messageCtrl1 = (SlipButton)findViewById(R.id.numberMgr_Message_arrow1);
		addContactCtrl1 = (SlipButton)findViewById(R.id.numberMgr_addContact_arrow1);

		// Each switch gets the ScrollView so it can work inside the scrolling page.
		messageCtrl1.setParentScrollView(scr);
		addContactCtrl1.setParentScrollView(scr);

		setImgDrawable(messageCtrl1);

		setImgDrawable(addContactCtrl1);

		messageCtrl1.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(final boolean isChecked) {
				// The branch depends on the stored setting, not on isChecked: a stored true means
				// the user is switching receiving off, so a confirm dialog is shown first.
				if(SettingUtil.getMessageReceive(context)){
					MessageDialog = new DialogFactory(context);
					String title = getResources().getString(R.string.msg_prompt);
					String content = getResources().getString(R.string.messageOff);
					String btnLeft = getResources().getString(R.string.msg_cancel);
					String btnRight = getResources().getString(R.string.msg_confirm);
					// The left (cancel) button puts the switch back to checked without saving. The
					// right (confirm) button calls saveMessageReceive and then closes the dialog.
					MessageDialog.createTwoButtonDialog(title, content, btnLeft, btnRight, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(null != MessageDialog){
								messageCtrl1.setChecked(true);
								MessageDialog.dismiss();
							}
						}
					}, 
			   		new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SettingUtil.saveMessageReceive(context);
								if(null != MessageDialog){
									MessageDialog.dismiss();
								}
							}
					});
				}else{
					// When receiving was stored as off, the change is saved at once and the switch
					// is resynced from the stored value.
					SettingUtil.saveMessageReceive(context);
					setImgDrawable(messageCtrl1);
				}
			}
		});

		/**
		 * 新增联系人设置
		 */
		addContactCtrl1.setOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void onChanged(boolean isChecked) {
				// Unlike the message switch, this one saves on every change with no confirmation,
				// and isChecked is not used.
				SettingUtil.saveAddContact(context);
			}
		});

	}
	
	/**
	 * The view is matched against both switch fields, so those fields must already be assigned.
	 * Any other view changes nothing.
	 */
	private void setImgDrawable(View v){
		if (v.equals(messageCtrl1)) {
			if(SettingUtil.getMessageReceive(context)){
				messageCtrl1.setChecked(true);
			}else{
				messageCtrl1.setChecked(false);
			}
		}
		if (v.equals(addContactCtrl1)) {
			if(SettingUtil.getAddContact(context)){
				addContactCtrl1.setChecked(true);
			}else{
				addContactCtrl1.setChecked(false);
			}
		}
	}

	// 号卡设置视图初始化
	private void initSettingView() {
		ListViewRun numberManagerSetting = (ListViewRun) findViewById(R.id.munberMgr_SettingList);
		ScrollView scr = (ScrollView) findViewById(R.id.parentScro);
		String[] settingNames = getResources().getStringArray(R.array.munberMgr_SettingList);
		AdapterNumberMgrSetting settingAdapter = new AdapterNumberMgrSetting(this, settingNames);
		numberManagerSetting.setAdapter(settingAdapter);
		numberManagerSetting.setParentScrollView(scr);
		numberManagerSetting.setMaxHeight(500);
		numberManagerSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Position 0 opens the default-number screen and position 1 opens the display
				// settings; other positions are ignored.
				switch (position) {
				case 0:
					Intent intent = new Intent(ActivityNumberManagerSetting.this,
							ActivityNumberMangerSettingNumber.class);
					startActivity(intent);	 
					break;
				case 1:
					Intent i = new Intent(ActivityNumberManagerSetting.this,
							ActivityNumMgrSettingDisplay.class);
					startActivity(i);
					break;
				}
			}
		});
	}

	// 关于视图初始化
	private void initVersionView() {
		ListViewRun numberManagerVersion = (ListViewRun) findViewById(R.id.munberMgr_VersionList);
		ScrollView scr = (ScrollView) findViewById(R.id.parentScro);
		String[] versionNames = getResources().getStringArray(R.array.munberMgr_VersionList);
		AdapterNumberMgrSetting versionAdapter = new AdapterNumberMgrSetting(this, versionNames);
		numberManagerVersion.setAdapter(versionAdapter);
		numberManagerVersion.setParentScrollView(scr);
		numberManagerVersion.setMaxHeight(500);
		numberManagerVersion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				switch (position) {
				// 版本更新
				case 0:
					// A fresh VersionCheck is created on every tap, and the inflated but
					// unattached view is passed along.
					VersionCheck vc = new VersionCheck(context, null);
					vc.detectVersion(false, false, true, view);
					break;
				// 帮助说明
				case 1:
					Intent intentHelp = new Intent(ActivityNumberManagerSetting.this, ActivityNumMgrHelp.class);
					startActivity(intentHelp);
					break;
				// 关于
				case 2:
					showAboutVersionDialog();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 关于按钮处理
	 */
	private void showAboutVersionDialog() {
		// Each tap creates a new DialogFactory and overwrites the field, so aboutVersionListener
		// always hides the most recently created dialog.
		dialog = new DialogFactory(this);
		dialog.createSingerButtonDialog("关于", context.getResources().getString(
				R.string.about_version, BackHomeEvent.getInstance().getNowVersion(context)), aboutVersionListener);
	}
	
	/**
	 * The listener reads the dialog field when clicked. It is only attached in
	 * showAboutVersionDialog, after that field has been assigned.
	 */
	View.OnClickListener aboutVersionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.hideDialog();
		}
	};

}
