/*
 * A batch-edit screen for contacts that hosts a FragmentMessageOrDel and wires the select-all,
 * delete or remove, send-message and back buttons to it. The groupId extra picks the mode: "-1" or
 * "-2" deletes whole contacts and shows the send button, while any other value removes members
 * from a group. Delete and remove run on worker threads that change the contact and FuHao stores,
 * then post to handler or handler_remove so the loading dialog and buttons are updated on the UI
 * thread. The static clickdelete flag lets a later zero-selection update close the screen.
 */
package com.dorvonor.numberportable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactutil.BaseFragmentActivity;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.resolver.ContactContentResolver;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityMessageOrDelete extends BaseFragmentActivity {
	Context context;
	String groupId = "" ;
	/**
	 * Static, so it outlives each instance. It is reset on create and on deselect-all, and set
	 * true by every delete-button tap. When a handler sees zero selected while it is true, the
	 * activity finishes.
	 */
	public static boolean clickdelete =  false;
	@Override
	public InitBean onBaseFragmentActivityCreate() {
		clickdelete = false;
		Log.i("INFO", "onBaseFragmentActivityCreate()-----");
		baseFragment = new FragmentMessageOrDel();
		Bundle bundle = this.getIntent().getExtras();
		initBean = new InitBean();
		String[] modelNames = {"mode3"};
		initBean.modelNames = modelNames;
		initBean.modelFirstFragment = baseFragment;
		initBean.containViewLayout = R.layout.layout_contact_batchmsgordel;
		initBean.fragmentViewLayout = R.id.batchContent;
		// Requires the launching intent to carry extras holding position and mPosition.
		initBean.position = bundle.getInt("position");
		initBean.mPosition = bundle.getInt("mPosition");
		return initBean;
	}
	
	InitBean initBean = null;
	Button allChoose = null;
	Button batchDelete = null;
	Button batchSend = null;
	TextView title = null;
	FragmentMessageOrDel baseFragment = null;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, because a window feature must be requested before content is
		// set, and the views looked up below exist only after that call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		groupId = this.getIntent().getExtras().getString("groupId");
		super.onCreate(savedInstanceState);
		Log.i("INFO", "oncrate()-----");
		context = this;
		loadingDialog = new DialogGuide(this);
		dialogDelete = new DialogFactory();
		allChoose = (Button) findViewById(R.id.btn_chooseAll);
		batchDelete = (Button) findViewById(R.id.btn_delete);
		batchSend = (Button) findViewById(R.id.btn_msg);
		goBack = (Button) findViewById(R.id.btn_goback);
		allChoose.setOnClickListener(this.clickListener);
		// The tag string holds the select-all toggle state; the click listener compares it with
		// "false" and flips it along with the button text.
		allChoose.setTag("false");
		batchDelete.setOnClickListener(this.clickListener);
		batchSend.setOnClickListener(this.clickListener);
		title = (TextView) findViewById(R.id.btn_contactGroup);
		// Ids "-2" and "-1" mean the full contact list, where contacts are deleted. Any other id
		// is a group, so the delete button becomes a remove ("移出") button.
		if(groupId.equals("-2")||groupId.equals("-1")){
			batchSend.setVisibility(View.VISIBLE);
			title.setText("联系人");
		}else{
			title.setText("编辑成员");
			batchDelete.setText("移出");
		}
		goBack.setOnClickListener(this.clickListener);
		// Text colours for enabled and disabled buttons, applied by both handlers when the
		// selection count changes.
		enableCorlor = this.getResources().getColor(R.color.white);
		unableCorlor = this.getResources().getColor(R.color.white_alpha);
		PushAgent.getInstance(this).onAppStart();
	}
	
	private Button goBack = null;
	private int enableCorlor = 0;
	private int unableCorlor = 0;
	
	/**
	 * Picks the action by comparing the clicked view with each stored button.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(goBack)) {
				finish();
			} else if (v.equals(allChoose)) {
				if (v.getTag().toString().equals("false")) {
					baseFragment.selectAll();
					((Button)v).setText("取消全选");
					v.setTag("true");
				} else {
					clickdelete = false;
					baseFragment.selectNone();
					((Button)v).setText("全选");
					v.setTag("false");
				}
			}else if(v.equals(batchDelete)){
				// Both positions are set to -1 on every delete tap, whatever the count.
				initBean.position = -1;
				initBean.mPosition = -1;
				int count = baseFragment.selectSize();
				// With nothing selected no dialog opens, but clickdelete is still set below.
				if(count>0){
					if(groupId.equals("-2")||groupId.equals("-1")){
						dialogDelete.getDialog(context, "删除联系人", "确定要删除"+count+"个联系人吗？", "确定", "取消",new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogDelete.dismissDialog();
								deleteContact();
							}
						} , new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDelete.dismissDialog();
							}
						});
					}else{
						dialogDelete.getDialog(context, "移出成员", "确定要移出"+count+"个联系人吗？", "确定", "取消",new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogDelete.dismissDialog();
								removeContact();
							}
						} , new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDelete.dismissDialog();
							}
						});
					}
				}
				// The flag is set as soon as the dialog is shown. When a confirmed delete or
				// remove later leaves zero selected, the handler closes the screen.
				clickdelete = true;
			}else if(v.equals(batchSend)){
				int count = baseFragment.selectSize();
				if(count>0){					
					sendMessage();
				}
			}
		}
	};
	
	private DialogFactory dialogDelete = null;
	/**
	 * The worker thread turns the selected ID string into phone numbers, deletes their FuHao
	 * records, resolves the raw contact ids and removes those contacts. It then refreshes the
	 * fragment and posts message 1. All of this happens only when the ID string is non-empty.
	 */
	private void deleteContact(){
		loadingDialog.showFreeLoading(getWindowManager(), "删除联系人中，请稍候...");
		new Thread(){
			public void run(){
				String contactId = baseFragment.getSelectedContactIDs();
				Log.v("YQS"," delete  contactId = "+contactId);
				if(contactId.length()>=1){
					String numbers = new ContactContentResolver(ActivityMessageOrDelete.this).queryNumByContactIDS(contactId);
					FuHaoDBContentResolver fuhao = new FuHaoDBContentResolver(ActivityMessageOrDelete.this);
					fuhao.deleteFuHaos(numbers);
					String rawId = ContactInfoProvider.getRawContactId(context,contactId);
					ContactInfoProvider.removeAllContact(context, rawId);
					baseFragment.ContactRefresh();
					// View work must return to the UI thread; case 1 dismisses the loading dialog,
					// clears the selection and rebinds the list.
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	private DialogGuide loadingDialog = null;
	/**
	 * Case 0 redraws the buttons and title from the current selection count; for example, with 3
	 * selected the buttons read "发短信(3)" and "删除(3)" and the title reads "已选3个". Case 1 finishes a
	 * delete.
	 */
	public Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int count = baseFragment.selectSize();
				if(count==0){
					batchSend.setText("发短信");
					batchSend.setTextColor(getResources().getColor(R.color.white_alpha1));
					// An alpha of 127 draws the backgrounds at about half opacity as the disabled
					// look; 255 restores full opacity.
					batchSend.getBackground().setAlpha(127);
					batchDelete.getBackground().setAlpha(127);
					batchSend.setClickable(false);
					batchDelete.setText("删除");
					batchDelete.setTextColor(unableCorlor);
					batchDelete.setClickable(false);
					title.setText("联系人");
					if(clickdelete){
						finish();
					}
				}else{
					batchSend.setText("发短信("+count+")");
					batchSend.setTextColor(enableCorlor);
					batchSend.setClickable(true);
					batchDelete.setText("删除("+count+")");	
					batchDelete.setTextColor(enableCorlor);
					batchDelete.setClickable(true);
					title.setText("已选"+count+"个");
					batchSend.getBackground().setAlpha(255);
					batchDelete.getBackground().setAlpha(255);
				}
				break;
			case 1:
				loadingDialog.dismiss();
				baseFragment.selectNone();
				baseFragment.bindingContact();
				break;
			}
		} ;
	};
	/**
	 * Runs on the UI thread. It maps the selected contact IDs to numbers and passes the two lists
	 * "chooseContactList" and "chooseContactID" to ActivityCreateMessage.
	 */
	private void sendMessage(){
		String aContactId = baseFragment.getSelectedContactIDs();
		HashMap<String,ArrayList<String>> aContactdata = ContactProvider.getNumbersByContactIds(context, aContactId);
		Intent intent = new Intent(context,ActivityCreateMessage.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("chooseContactList",aContactdata.get("chooseContactList"));
		bundle.putStringArrayList("chooseContactID",aContactdata.get("chooseContactID"));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Gathers numbers from the selected contact IDs plus those added by the fragment's
	 * addSelectedNumbers. For each non-null number it deletes the FuHao record and rewrites the
	 * contact's number with GlobalData.getVicePre("0", number).
	 */
	private void removeContact(){
		loadingDialog.showFreeLoading(getWindowManager(),
				"移出联系人中，请稍候...");
		new Thread() {
			public void run() {
				String selectedContactIds = baseFragment.getSelectedContactIDs();
				ArrayList<String> numbers = new ArrayList<String>();
				// An empty ID string skips the contact query, so only the fragment-supplied
				// numbers are processed.
				if(selectedContactIds.length()>=1){
					ContactContentResolver impl = new ContactContentResolver(
							ActivityMessageOrDelete.this);
					numbers = impl.queryNumsByContactId(selectedContactIds);
				}
				numbers = baseFragment.addSelectedNumbers(numbers);
				FuHaoDBContentResolver impl = new FuHaoDBContentResolver(
						ActivityMessageOrDelete.this);
				for(String number:numbers){
					if(number!=null){
						Log.v("YQS"," remove >> numer = "+number);
						impl.deleteFuHao(number);
						ContactUtil.changNumberByNumber(ActivityMessageOrDelete.this, number, GlobalData.getVicePre("0", number));
					}
				}
				// Clearing the selection before posting makes handler_remove see a count of zero.
				// It then resets the buttons and, because clickdelete is true after a remove,
				// finishes the activity.
				baseFragment.adapter.selection.clear();
				baseFragment.ContactRefresh();
				handler_remove.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * Mirrors handler for group mode. Its labels say "移出", it leaves the title alone, and case 0
	 * also dismisses the loading dialog, since removeContact posts only message 0.
	 */
	public Handler handler_remove = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int count = baseFragment.selectSize();
				if(count==0){
					batchSend.setText("发短信");
					batchSend.setTextColor(getResources().getColor(R.color.white_alpha1));
					batchSend.getBackground().setAlpha(127);
					batchDelete.getBackground().setAlpha(127);
					batchSend.setClickable(false);
					batchDelete.setText("移出");
					batchDelete.setTextColor(unableCorlor);
					batchDelete.setClickable(false);
					if(clickdelete){
						finish();
					}
				}else{
					batchSend.setText("发短信("+count+")");
					batchSend.setTextColor(enableCorlor);
					batchSend.setClickable(true);
					batchDelete.setText("移出("+count+")");	
					batchDelete.setTextColor(enableCorlor);
					batchDelete.setClickable(true);
					batchSend.getBackground().setAlpha(255);
					batchDelete.getBackground().setAlpha(255);
				}
				loadingDialog.dismiss();
				break;
			case 1:
				loadingDialog.dismiss();
				baseFragment.selectNone();
				baseFragment.bindingContact();
				break;
			}
		} ;
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the Back key. The screen sets result 11 before finishing, and the event is
		// still passed to super.
		if(keyCode == 4){
			this.setResult(11);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// The base class's clean() runs before super.onDestroy.
		clean();
		super.onDestroy();
	};
}
