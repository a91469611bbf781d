/*
 * Shows one contact's details (numbers, photo, email and other fields) from ContactInfo for the id
 * passed as contactid, and lets the user edit, delete, pick a ringtone or reassign the contact to
 * another number's group. Child screens are started for results: the editor with request 11, the
 * number selector with RESULT_FLAG and the ringtone picker with RESULT_RINGTONE, and
 * onActivityResult handles each. A result code of 10 from any of them is passed on to the caller
 * together with the group name. The baseHandler from ActivityBase receives codes 101 to 103 for
 * delete, settings and exit.
 */
package com.dorvonor.numberportable;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.adapter.AdapterContactViewPhone;
import com.dorvonor.numberportable.contactProvider.ContactInfo;
import com.dorvonor.numberportable.contacts.receiver.EventBroadCastReceiver;
import com.dorvonor.numberportable.contacts.utils.ContactLog;
import com.dorvonor.numberportable.provider.MediaProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.EditorContactUtil;
import com.dorvonor.numberportable.util.MediaUtil;
import com.dorvonor.numberportable.view.MenuPopupWindow;

import java.util.HashMap;
import java.util.List;

public class ActivityContactView extends ActivityBase {
	/**
	 * These request codes are kept distinct from the editor's request code 11, so onActivityResult
	 * can tell the child screens apart.
	 */
	private static final int RESULT_FLAG=999;
	private static final int RESULT_RINGTONE=998;
	private String groupName;
	private String contactName;
	private String contactId;
	private RelativeLayout layout_email;
	/**
	 * Set after a group change in onActivityResult, so that onKeyDown reports result 11 on Back.
	 */
	private boolean isChange=false;
	private TextView txt_number;
	/**
	 * Starts empty, so sendEmail gets a non-null address when the contact has no email.
	 */
	private String address="";
	private MenuPopupWindow confirm;
	private AndroidApplication app = null;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Called before super.onCreate and setContentView, since feature requests must come
			// before content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_contact_view);
			app = (AndroidApplication) this.getApplication();
			Intent intent	= getIntent();	
			contactId=	intent.getStringExtra("contactid");
			groupName = intent.getStringExtra("groupname");
			txt_number= (TextView)findViewById(R.id.txt_number);
			layout_email=(RelativeLayout)findViewById(R.id.layout_email);
			// The "main" key is never shown, so the main group keeps the label from the layout.
			if(groupName!=null&&groupName.length()>0&&
				!groupName.equals("main")){
			txt_number.setText(groupName);
			}
			// CURRENT_VIEW is the anchor that showConfirm uses for its popup.
			CURRENT_VIEW_INDEX = 5;
			CURRENT_VIEW = (RelativeLayout) findViewById(R.id.contact_view);
			getContactInfo(contactId);
			layout_email.setOnClickListener(click);
			Button btn_edit=(Button)findViewById(R.id.btn_edit);
			// onTouch fires for each motion event and returns false so the button still gets its
			// click; isNotEditView keeps repeated events from opening more than one editor.
			btn_edit.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					addEditView();
					return false;
				}
				
			});
			listActivity.add(this);
			
			// Replaces the baseHandler inherited from ActivityBase with this screen's handling of
			// codes 101 to 103.
			baseHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					
					case 101: // 删除联系人
						showConfirm(0,contactName,getString(R.string.contact_delete));
						break;
					case 102: // 启动号码管理设置
						Intent intent = new Intent(ActivityContactView.this,
								ActivityNumberManagerSetting.class);
						startActivity(intent);
						break;
					case 103:
						// Code 103 asks for confirmation through showConfirm with what=1 before
						// exiting.
						showConfirm(1,getString(R.string.msg_prompt),getString(R.string.global_ifExit));
					}
				};
			};
			
			findViewById(R.id.layout_belongs_number).setOnClickListener(click);
			findViewById(R.id.layout_ring).setOnClickListener(click);
		}
		
		 private void setTitleWidth(){
			 int widthPixels = app.getWp();
			 RelativeLayout titleBG =(RelativeLayout) this.findViewById(R.id.layout_title);
			 
			 ImageView titleShowdow = (ImageView) this.findViewById(R.id.contactview_title_showdow);
			 if(widthPixels > 0){
				 if (widthPixels > 480) { //高分辨率
						titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
						titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
				 }else{
					 titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
					 titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
				 }
			 }
			 else { // 重新读取分辨率然后重新设置
					DisplayMetrics dm = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay().getMetrics(dm);
					widthPixels = dm.widthPixels;
					app.setWp(widthPixels);
					
					setTitleWidth();
				}
		  }
		
		/**
		 * 发电子邮件
		 * @param address
		 */
		public void sendEmail(String address){
			// Opens a send chooser with the address filled in and an empty subject and body.
			Intent it = new Intent(Intent.ACTION_SEND);  
			it.putExtra(Intent.EXTRA_EMAIL, new String[] { address });  
			it.putExtra(Intent.EXTRA_SUBJECT, "");  
			it.putExtra(Intent.EXTRA_TEXT, "");  
			it.setType("application/octet-stream");  
			startActivity(Intent.createChooser(it, "邮件"));
		}
		/**
		 * 弹出选择铃声Menu
		 */
		private void showRingtoneDialog() {
			new AlertDialog.Builder(this).setTitle(R.string.contact_ring)
			.setItems(R.array.contact_choose_ringtone,new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog,int which) {
                	if(which==0){
                	Intent it=MediaUtil.doChooseRingtone();
                	startActivityForResult(it, RESULT_RINGTONE);
                	}else{
                		Intent it=MediaUtil.openIntentByType("audio/*",null);
                    	startActivityForResult(it, RESULT_RINGTONE);
                	}
                 }
			}).create().show();
		}
		
		private OnClickListener click = new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.layout_email:
				   sendEmail(address);
				   break;
				case R.id.layout_belongs_number:
				   belongNumber();
				   break;
				 case R.id.layout_ring:
					 showRingtoneDialog();
					 break;
				}
			}
		};
		
		/**
		 * 跳转到所属号码页面
		 */
		private void belongNumber(){
			Intent intent = new Intent();
			intent.setClass(this, ActivitySelectNumber.class);
			this.startActivityForResult(intent, RESULT_FLAG);
		}
		
		/**
		 * 弹出确认菜单
		 */
		private void showConfirm(final int what,String title,String msg){
			confirm=new MenuPopupWindow(this, title,msg, new View.OnClickListener() {
				public void onClick(View view) {
					// Only btn_confirm acts: what=1 exits, otherwise the contact is removed by its
					// numeric id and the screen finishes. Other buttons just hide the popup.
					switch (view.getId()) {
					case R.id.btn_confirm:// 删除 
						if(what==1){// 直接退出
							exit();
							confirm.hide();
							break;
						}else{
						ContactGroupProvider.removeContact(Integer.valueOf(contactId));
						isNotEditView=true;
						finish();
						}
						break;
					default:
						confirm.hide();
						break;
					}
				}
			});
			confirm.show(CURRENT_VIEW);
		}
		
		/**
		 * 获取联系人详细信息
		 * @param contactId
		 */
		private void getContactInfo(String contactId){
			// Each null field on info is skipped, so its view keeps the layout's default text.
			ContactInfo info=ContactInfo.queryInfo(this,contactId);
			contactName=info.DisPlayName;
			ListView list = (ListView) findViewById(R.id.list_phone);
			// With no numbers the phone list is hidden; otherwise its height is set by
			// listViewAutoHeight after the adapter is attached.
			if (info.NumberCount > 0) { 
				List<HashMap<String, String>> mList = info.Numbers;
				AdapterContactViewPhone mListAdapter = new AdapterContactViewPhone(mList, this,CURRENT_VIEW,contactName);
				list.setAdapter(mListAdapter);
				listAutoHeight(list);
			}else{
				list.setVisibility(View.GONE);
			}
			 
			TextView txt=(TextView)findViewById(R.id.txt_name);
			txt.setText(info.DisPlayName);
			Bitmap bitmap=info.HeadPortrait;
			if(bitmap!=null){
				ImageView img=(ImageView)findViewById(R.id.img_head);
				img.setImageBitmap(bitmap);
			}
			if(info.Email!=null){
				// Kept for sendEmail, which the email row triggers.
				address=info.Email;
				EditorContactUtil.setValueToShow(this, R.id.tex_email,info.Email);
			}
			if(info.Website!=null){
				EditorContactUtil.setValueToShow(this, R.id.tex_website,info.Website);
			}
			if(info.IM!=null){
				EditorContactUtil.setValueToShow(this, R.id.tex_im,info.IM);
			}
			if(info.Nickname!=null){
				EditorContactUtil.setValueToShow(this, R.id.tex_nickname,info.Nickname);
			}
			if(info.Birthday!=null){
				EditorContactUtil.setValueToShow(this, R.id.tex_birthday,info.Birthday);
			}
			if(info.Company!=null){
				EditorContactUtil.setValueToShow(this, R.id.tex_company,info.Company);
			}
			if(info.Address!=null){
				EditorContactUtil.setValueToShow(this, R.id.tex_mailing_address,info.Address);
			}
			if(info.Ringtone!=null){
				// The ringtone is stored as a URI string and shown by the name MediaProvider
				// returns for it.
				String value=MediaProvider.getMediaName(this, info.Ringtone);
				EditorContactUtil.setValueToShow(this, R.id.txt_ring,value);
			}
		}
		
		/**
		 * True while no editor is open. addEditView clears it, and onActivityResult and a delete
		 * set it back.
		 */
		private boolean isNotEditView=true; 
		/**
		 * 调用编辑联系人页面
		 */
		private void addEditView(){
			if(isNotEditView){ 
				isNotEditView=false;
			Intent in=new Intent();
			in.putExtra("contactid", contactId);
			ContactLog.d("EditViewGroupName"+groupName);
			if(groupName!=null&&groupName.length()>0){
			in.putExtra("groupname", groupName);
			}
			in.setClass(this, ActivityContact.class);
			startActivityForResult(in, 11);
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			ContactLog.d("requestCode"+requestCode+"--resultCode"+resultCode);
			isNotEditView=true;
			// Result code 10 wins over the request code: the group name goes back to the caller
			// with result 10 and this screen closes.
			if(resultCode==10){ // 联系人修改成功
				Intent intent=getIntent();
				intent.putExtra("groupname", groupName);
				this.setResult(10,intent);
				this.finish();
			}
			else{
			switch(requestCode){
			case RESULT_RINGTONE:
				// -1 is Activity.RESULT_OK. The ringtone picker returns EXTRA_RINGTONE_PICKED_URI,
				// and the audio chooser returns getData, hence the fallback.
				if(resultCode == -1){
                    Uri mUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                   
                   TextView txt_ring=(TextView)findViewById(R.id.txt_ring);
                   if(mUri==null){
                	mUri=data.getData();
                   }
                   if(mUri!=null){
                    txt_ring.setText(RingtoneManager.getRingtone(this, mUri).getTitle(this));
                    // 获取选中的铃声名称，并设置
                    ContentValues values = new ContentValues();
                    // Writes CUSTOM_RINGTONE on the Contacts row whose _id equals contactId.
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mUri.toString());
                    ContactLog.d(ContactsContract.Contacts.CUSTOM_RINGTONE+mUri.toString());
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,
                    		values,"_id=?",new String[]{contactId});
                   }
				}
				break;
			case RESULT_FLAG:// 选择所属号码的反馈
					Log.d("------","所属号码");
					if(data!=null){
						 Bundle bundle = data.getExtras();
						 String nickname="";
						 String number="";
						 // If the bundle is null, nickname stays "". The main number's display
						 // name, the string numberMgr_main, maps to the key "main".
						 if (null != bundle) { // 传入的组名
							 nickname = bundle.getString("nickname");
							 number = bundle.getString("number");
						} 
						 String mainStr = getResources().getString(R.string.numberMgr_main);
						 if(nickname.equals(mainStr)){
							 groupName="main";
						 }else{
							 groupName=nickname;
						 }
						 if(number!=null&&number.length()>0){
							 // For example, nickname Work with number 123 shows Work(123).
							 txt_number.setText(nickname+"("+number+")");
						 }else{
							 txt_number.setText(nickname); 
						 }
						 int id=Integer.parseInt(contactId);
						 // Looks up the contact's current group, then moves the contact from that
						 // group to the chosen one.
						 String oldgroup=ContactGroupProvider.getContactInWhichGroup(id);
						 ContactGroupProvider.addGroupContact(id, oldgroup, groupName);
						isChange=true;
					}
					
				break;
			}
			}
			
		}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back is consumed and returns true; result 11 is set only if a group change happened.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {    
			if(isChange){
				this.setResult(11);
			}
			finish();
		} else {    
			flag = super.onKeyDown(keyCode, event);    
		} 
		return flag;
	}
	
	public void listAutoHeight(ListView list) {
		EditorContactUtil.listViewAutoHeight(list, list.getAdapter());
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	@Override
		protected void onResume() {
		// Resets EventBroadCastReceiver.isHomeExit to 0 each time this screen returns to the
		// foreground.
		EventBroadCastReceiver.isHomeExit = 0;
			super.onResume();
		}
}
