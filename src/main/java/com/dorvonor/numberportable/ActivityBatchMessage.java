/*
 * Multi-select screen for sending one message to many contacts. Its InitBean names a
 * FragmentBatchDel; the select-all toggle and the send button both act on that fragment's
 * selection. Handler messages 0 and 199 keep the send button's count, colour and the bottom bar's
 * visibility in step with the selection. Sending requires between 1 and 100 selected contacts. It
 * maps their IDs to numbers through ContactProvider, passes both lists to ActivityCreateMessage
 * and then closes this screen.
 */
package com.dorvonor.numberportable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactutil.BaseFragmentActivity;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityBatchMessage extends BaseFragmentActivity {
	Context context;
	String groupId = "";
	InitBean initBean = null;
	Button allChoose = null;
	Button batchMsg = null;
	LinearLayout buttom_btn;
	FragmentBatchDel baseFragment = null;
	ProgressBar bar = null;
	private ImageButton goBack = null;
	private int enableCorlor = 0;
	private int unableCorlor = 0;
	private DialogFactory dialogConfig = null;
	
	@Override
	public InitBean onBaseFragmentActivityCreate() {
		baseFragment = new FragmentBatchDel();
		
		
		initBean = new InitBean();
		initBean.modelNames = new String[] { "model3" };
		initBean.modelFirstFragment = baseFragment;
		initBean.containViewLayout = R.layout.layout_contact_batchmsg;
		initBean.fragmentViewLayout = R.id.batchContent;

		return initBean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The layout is set here as well; findviews has to follow it so the view lookups succeed.
		setContentView(R.layout.layout_contact_batchmsg);
		findviews();
		// The launching intent must carry extras, otherwise getExtras() returns null and this line
		// throws.
		groupId = getIntent().getExtras().getString("groupId");
		enableCorlor = getResources().getColor(R.color.contact_main_contact_text);
		unableCorlor = getResources().getColor(R.color.contact_main_contact_text2);
		PushAgent.getInstance(this).onAppStart();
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

	private void findviews() {
		context = this;
		dialogConfig = new DialogFactory();
		buttom_btn = (LinearLayout)findViewById(R.id.buttom_btn);
		goBack = (ImageButton)findViewById(R.id.btn_goback);
		allChoose = (Button)findViewById(R.id.btn_chooseAll);
		batchMsg = (Button)findViewById(R.id.btn_send);
		
		goBack.setOnClickListener(batchMsgClick);
		allChoose.setOnClickListener(batchMsgClick);
		batchMsg.setOnClickListener(batchMsgClick);
		// The starting label means "everything selected". The listener decides by the label text
		// rather than by a tag.
		allChoose.setText("取消全选");
	}

	View.OnClickListener batchMsgClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(goBack)){
				finish();
			}else if (v.equals(allChoose)) {
				// 全选 selects everything and switches the label. Any other label clears the
				// selection and shows 全选 again.
				if(allChoose.getText().toString().equals("全选")){
					baseFragment.selectAll();
					allChoose.setText("取消全选");
				} else {
					baseFragment.selectNone();
					allChoose.setText("全选");
				}
			}else if (v.equals(batchMsg)) {
				BatchSendMEG();
			}
		}
	};
	
	//群发
	private void BatchSendMEG() {
		// For example, 0 selected does nothing, 101 shows the limit dialog, and any count from 1
		// to 100 proceeds.
		if (baseFragment.selectSize() >= 1) {
			if (baseFragment.selectSize() > 100) {
				dialogConfig.getDialog(context, "温馨提示", "群发短信限制100人上限,请重新选择！",
						"我知道了", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogConfig.dismissDialog();
							}
						});
			} else {
				String contactIDs = baseFragment.getSelectedContactIDs();
				// GotoMessage reads the keys chooseContactList and chooseContactID from this map;
				// a missing key yields a null list in the bundle.
				HashMap<String, ArrayList<String>> hm = ContactProvider.getNumbersByContactIds(context, contactIDs);
				GotoMessage(hm);
			}
		}
	}
	
	private void GotoMessage(HashMap<String, ArrayList<String>> hm) {
		Intent intent = new Intent(context, ActivityCreateMessage.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("chooseContactList", hm.get("chooseContactList"));
		bundle.putStringArrayList("chooseContactID", hm.get("chooseContactID"));
		intent.putExtras(bundle);
		startActivity(intent);
		// This screen closes once the compose screen has been started.
		finish();
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					int count = baseFragment.selectSize();
					
					// Zero selected also hides the bottom button bar and resets the select-all
					// label to 全选.
					if(count == 0){
						batchMsg.setText("群发");
						batchMsg.setTextColor(unableCorlor);
						batchMsg.setClickable(false);
						buttom_btn.setVisibility(View.GONE);
						allChoose.setText("全选");
					} else {
						batchMsg.setText("群发("+count+")");
						batchMsg.setTextColor(enableCorlor);
						batchMsg.setClickable(true);
						buttom_btn.setVisibility(View.VISIBLE);
					}
					
					break;
				case 199:
					// msg.obj must be an Integer, or the cast throws. A positive count changes
					// only the text, not the colour or clickability.
					int contactCount = (Integer) msg.obj;
					if (contactCount > 0) {
						batchMsg.setText("群发(" + contactCount + ")");
					} else {
						batchMsg.setText("群发");
						batchMsg.setTextColor(unableCorlor);
						batchMsg.setClickable(false);
					}
					break;
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		// The base class's clean() runs before super.onDestroy.
		clean();
		super.onDestroy();
	}

	

}
