/*
 * Multi-select screen for deleting contacts. The InitBean returned by onBaseFragmentActivityCreate
 * names the layout and the FragmentBatchDel whose selection drives the buttons here. Confirming a
 * delete starts a worker thread. It looks up the selected contacts' numbers, removes the matching
 * rows through FuHaoDBContentResolver and then deletes the raw contacts. When done it posts
 * message 1, so the UI thread hides the loading overlay and rebinds the list. Message 0 updates
 * the delete button's label, colour and clickability from the selection count.
 */
package com.dorvonor.numberportable;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactutil.BaseFragmentActivity;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.resolver.ContactContentResolver;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 批量删除联系人
 */
public class ActivityBatchContactDel extends BaseFragmentActivity {
	Context context;
	String groupId = "";
	InitBean initBean = null;
	Button allChoose = null;
	Button batchDelete = null;
	FragmentBatchDel baseFragment = null;
	private DialogFactory dialogDelete = null;
	private DialogGuide loadingDialog = null;
	private Button goBack = null;
	/**
	 * Text colours for the delete button: enabledCorlor when something is selected, the dimmed one
	 * when nothing is.
	 */
	private int enableCorlor = 0;
	private int unableCorlor = 0;
	
	@Override
	public InitBean onBaseFragmentActivityCreate() {
		// The fragment is kept in a field so the click listener, the worker thread and the handler
		// can all query and change its selection.
		baseFragment = new FragmentBatchDel();

		initBean = new InitBean();
		initBean.modelNames = new String[] { "model2" };
		initBean.modelFirstFragment = baseFragment;
		initBean.containViewLayout = R.layout.layout_contact_batchdel;
		initBean.fragmentViewLayout = R.id.batchContent;

		return initBean;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read before super.onCreate. The launching intent must carry extras, or getExtras()
		// returns null and this line throws.
		groupId = getIntent().getExtras().getString("groupId");

		// The findViewById calls below rely on the layout being in place once super.onCreate
		// returns.
		super.onCreate(savedInstanceState);
		
		context = this;
		loadingDialog = new DialogGuide(this);
		dialogDelete = new DialogFactory();
		
		allChoose = (Button)findViewById(R.id.btn_chooseAll);
		batchDelete = (Button)findViewById(R.id.btn_delete);
		goBack = (Button)findViewById(R.id.btn_goback);
		
		allChoose.setOnClickListener(clickListener);
		// The tag holds the select-all state as "false" or "true". The listener flips it together
		// with the label.
		allChoose.setTag("false");
		batchDelete.setOnClickListener(clickListener);
		goBack.setOnClickListener(clickListener);
		
		enableCorlor = getResources().getColor(R.color.white);
		unableCorlor = getResources().getColor(R.color.white_alpha);
		
		PushAgent.getInstance(this).onAppStart();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(goBack)) {
				finish();
			}else if(v.equals(allChoose)) {
				// "false" selects every contact and switches the label to cancel. "true" clears
				// the selection and restores the select-all label.
				if(v.getTag().toString().equals("false")){
					baseFragment.selectAll();
					((Button)v).setText("取消全选");
					v.setTag("true");
				} else {
					baseFragment.selectNone();
					((Button)v).setText("全选");
					v.setTag("false");
				}
			}else if(v.equals(batchDelete)) {
				
				int count = baseFragment.selectSize();
				
				// With 0 selected no dialog appears. With 4 selected, the dialog asks to confirm
				// deleting 4 contacts.
				if (count > 0) {
					dialogDelete.getDialog(context, "删除联系人", "确定要删除"+ count +"个联系人吗？", "确定",
							"取消", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogDelete.dismissDialog();
									deleteContact();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogDelete.dismissDialog();
								}
							});
				}
			}
		}
	};
	
	private void deleteContact() {
		// The overlay stays up until the handler receives message 1.
		loadingDialog.showFreeLoading(getWindowManager(), "删除联系人中，请稍候...");
		
		new Thread() {
			public void run() {
				// Runs off the UI thread. Numbers and raw IDs are resolved from the contact IDs
				// before the contacts are removed, because after removal they could no longer be
				// looked up.
				String contactIDs = baseFragment.getSelectedContactIDs();
				ContactContentResolver contactContentResolver = new ContactContentResolver(ActivityBatchContactDel.this);
				String nums = contactContentResolver.queryNumByContactIDS(contactIDs);
				
				FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(ActivityBatchContactDel.this);
				// Removes the app's own database rows that belong to those numbers.
				fuHaoDBContentResolver.deleteFuHaos(nums);
				
				String rawIDs = ContactInfoProvider.getRawContactId(context, contactIDs);
				ContactInfoProvider.removeAllContact(context, rawIDs);
				
				// Called on the worker thread; the visible list is rebound later, on the UI
				// thread, under message 1.
				baseFragment.ContactRefresh();
				
				// Returns control to the UI thread through the handler, since views may only be
				// touched there.
				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					int count = baseFragment.selectSize();
					
					// With 0 selected the button is dimmed and cannot be clicked. With 3 selected
					// it reads 删除(3) and is enabled.
					if(count == 0){
						batchDelete.setText("删除");
						batchDelete.setTextColor(unableCorlor);
						batchDelete.setClickable(false);
					} else {
						batchDelete.setText("删除("+count+")");
						batchDelete.setTextColor(enableCorlor);
						batchDelete.setClickable(true);
					}
					
					break;
				case 1: 
					loadingDialog.dismiss();
					baseFragment.selectNone();
					baseFragment.bindingContact();
					break;
			}
		}
		
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result code 11 is set for the caller before finishing; the key is still passed on to
			// the superclass.
			setResult(11);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// clean() from the base class runs before the platform's own teardown.
		clean();
		super.onDestroy();
	}
	

}
