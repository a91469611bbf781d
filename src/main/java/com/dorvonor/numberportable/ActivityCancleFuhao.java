/*
 * Shows the user's vice numbers in slots 1–3, each with an active row (contact, call and SMS
 * counts) and a row for a cancelled number, and lets the user cancel an active number or delete a
 * cancelled one's records. onCreate builds helpers, reads the Xiaomi flag, binds views, fills rows
 * from ViceNumberProvider and then attaches one shared click listener. A cancel click stores its
 * slot in viceId, checks the stored count and the network, then posts message 1 to canselhandler,
 * which opens a confirmation. Confirming calls GlobalDHTSDK.subphoneCancle on a worker thread, and
 * the result returns to canselhandler as message 0, 2, 4 or 5. Success moves the slot's row into
 * the cancelled block, updates local stores and broadcasts a refresh; once every row is hidden,
 * deleting records finishes the screen.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.issac_globaldht_ndk.bean.RespResult;
import com.dorvonor.issac_globaldht_ndk.sdk.GlobalDHTSDK;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GroupBean;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.CommonOpretion;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.NetUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields suffixed 1, 2 and 3 move in lockstep: each slot has an active row itemNN and a cancelled
 * row itemNN_cancel, and handlers pick the pair by slot number.
 */
public class ActivityCancleFuhao extends Activity {
	private ImageButton layoutseting;
	private LinearLayout item01;
	private LinearLayout item02;
	private LinearLayout item03;
	private LinearLayout item01_cancel;
	private LinearLayout item02_cancel;
	private LinearLayout item03_cancel;
	private Button canclefuhao_fuhao1;
	private Button canclefuhao_fuhao2;
	private Button canclefuhao_fuhao3;
	private LinearLayout linear;
	private Button btn_del_vice1;
	private Button btn_del_vice2;
	private Button btn_del_vice3;
	private TextView fuhao1_contact_num; //联系人
	private TextView fuhao2_contact_num;
	private TextView fuhao3_contact_num;
	private TextView fuhao1_call_num; // 已申请的通话记录
	private TextView fuhao2_call_num;
	private TextView fuhao3_call_num;
	private TextView fuhao1_msg_num; // 已申请的信息
	private TextView fuhao2_msg_num;
	private TextView fuhao3_msg_num;
	protected TextView help1;
	protected TextView help2;
	protected TextView help3;

	private TextView viceNume1;
	private TextView viceNume2;
	private TextView viceNume3;
	private TextView viceNume1_cancel;
	private TextView viceNume2_cancel;
	private TextView viceNume3_cancel;
	/**
	 * Active vice numbers from getViceNumbers(this, 1); each entry's CallingID selects the slot
	 * row it fills.
	 */
	private ArrayList<ViceNumberInfo> viceNumberList = null; // 副号码
	/**
	 * Entries for the cancelled block, loaded with the single-argument getViceNumbers overload.
	 */
	private ArrayList<ViceNumberInfo> viceNumberList_cancel = null; // 副号码
	private ContentResolver resolver;
	ContactInfoProvider CIP = null;
	private Dialog norightdialog;
	/**
	 * Set in onCreate before showLayout runs; getSmsCount builds a different count query when it
	 * is true.
	 */
	private boolean isXiaoMi = false;
	private FuHaoDBContentResolver fuhaoResolver;
	private DialogFactory singleBtnDialog = null;
	private DialogFactory  dialogNoRight;
	private DialogGuide loadingDialog = null;
	/**
	 * Set by cancleViceNumber when the confirmation opens and read by handler cases 2 and 3 after
	 * the worker replies, so opening another confirmation first replaces it.
	 */
	private String CancelingViceNumber = "";
	private DialogFactory dialogConfig = null;
	
	/**
	 * Slot of the last cancel button pressed; it titles the confirmation dialog and picks the row
	 * pair that handler case 2 swaps. The deletedNotes parameter of the same name shadows it.
	 */
	protected int viceId;
	
	/**
	 * Order matters: setInit creates the resolver and isXiaoMi sets the flag that getSmsCount
	 * reads, initView binds every view, and only then can showLayout fill rows and setListener
	 * attach to the bound buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_cancle_fuhao);
		setInit();
		isXiaoMi();
		initView();
		showLayout();
		setListener();
		//友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	/**
	 * dialogConfig backs the confirmation, result, SMS and call dialogs, so each of those
	 * dismisses through this one factory.
	 */
	private void setInit() {
		CIP = new ContactInfoProvider();
		resolver = getContentResolver();
		dialogNoRight = new DialogFactory();
		loadingDialog = new DialogGuide(this);
		dialogConfig = new DialogFactory();
		fuhaoResolver = new FuHaoDBContentResolver(this);
	}
	
	private void isXiaoMi() {
		isXiaoMi = GuideProvider.getIsXiaoMi(this);
	}

	/**
	 * One listener serves all buttons and help links and dispatches on view id. A cancel button
	 * sends the number currently shown in its slot's viceNumeN, which showLayout wrote.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutseting:
				ActivityCancleFuhao.this.finish();
				break;
			case R.id.canclefuhao_fuhao1:
				
				// viceId must be set before newcanselViceNumber, because the confirmation title
				// and the success case read it later.
				viceId = 1;
				String number1 = viceNume1.getText().toString();
				if (number1 != null)
					newcanselViceNumber(number1);
				// The click is reported to both BuriedPoint and MobclickAgent under the same event
				// id.
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(ActivityCancleFuhao.this, "100425");
				MobclickAgent.onEvent(ActivityCancleFuhao.this,"100425");//点击取消哪个副号

				break;
			case R.id.canclefuhao_fuhao2:
				viceId = 2;
				
				String number2 = viceNume2.getText().toString();
				if (number2 != null)
					newcanselViceNumber(number2);
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(ActivityCancleFuhao.this, "100425");
				MobclickAgent.onEvent(ActivityCancleFuhao.this,"100425");//点击取消哪个副号
				break;
			case R.id.canclefuhao_fuhao3:
				viceId = 3;
				
				String number3 = viceNume3.getText().toString();
				if (number3 != null)
					newcanselViceNumber(number3);
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(ActivityCancleFuhao.this, "100425");
				MobclickAgent.onEvent(ActivityCancleFuhao.this,"100425");//点击取消哪个副号
				break;

			// Delete buttons sit in the cancelled block and pass their slot as a string, matching
			// the CallingID strings used elsewhere.
			case R.id.btn_del_vice1:
				
				deletedNotes("1");
				break;
			
			// All three help links open the same help screen with the delNotes extra set to true.
			case R.id.help1:
			case R.id.help2:
			case R.id.help3:
				Intent intentHelp = new Intent(ActivityCancleFuhao.this, ActivityNewHelp.class);
				intentHelp.putExtra("delNotes", true);
				startActivity(intentHelp);
				break;

			case R.id.btn_del_vice2:
			
				deletedNotes("2");
				break;

			case R.id.btn_del_vice3:
			
				deletedNotes("3");
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Relies on initView having run; the delete buttons and help links come from the inflated
	 * cancelled block.
	 */
	private void setListener() {
		canclefuhao_fuhao1.setOnClickListener(onClickListener);
		canclefuhao_fuhao2.setOnClickListener(onClickListener);
		canclefuhao_fuhao3.setOnClickListener(onClickListener);
		layoutseting.setOnClickListener(onClickListener);

		// 删除
		btn_del_vice1.setOnClickListener(onClickListener);
		btn_del_vice2.setOnClickListener(onClickListener);
		btn_del_vice3.setOnClickListener(onClickListener);

		// 帮助
		help1.setOnClickListener(onClickListener);
		help2.setOnClickListener(onClickListener);
		help3.setOnClickListener(onClickListener);

	}
	
	//在这里执行取消副号
	private void newcanselViceNumber(String number) {
		// Guard order: with no stored vice numbers an info dialog shows and the method returns;
		// without network the user is offered network settings; otherwise the number goes to
		// canselhandler as message 1.
		if (ViceNumberProvider.getViceNumberCount(this) == 0){
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getSingerButtonDialog(this,"提示"," 您还未申请副号,或副号信息尚未更新.",
					"我知道了", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(singleBtnDialog!=null){
										singleBtnDialog.dismissDialog();
									}
								}
							});
			return;
		}
		if(!NetUtil.checkNetStatus(this)){
			singleBtnDialog = new DialogFactory();
			singleBtnDialog.getTwoButtonDialog(this, getResources().getString(R.string.net_title), 
					getResources().getString(R.string.net_content), getResources().getString(R.string.net_set), 
					getResources().getString(R.string.net_cancel), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
							NetUtil.goToNetSetting(ActivityCancleFuhao.this);
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							singleBtnDialog.dismissDialog();
						}
					});
		}else{
			// Message 1 makes canselhandler call cancleViceNumber with this number, which opens
			// the confirmation dialog.
			Message msg = new Message();
			msg.obj = number;
			msg.what = 1;
			canselhandler.sendMessage(msg);
		}
		
	}
	
	/** 采用ECOP取消副号
	 * @param vicenumber
	 */
	private void canselByECOP(final String vicenumber) {
		// Shows a loading overlay, then calls the SDK off the main thread; each result branch
		// posts a message whose handler case dismisses the overlay.
		loadingDialog.showFreeLoading(getWindowManager(),"正在取消副号...");
		new Thread(){
			public void run() {
				// Sends the auth code from SettingUtil with the number to cancel; a null response
				// is reported as message 0.
				RespResult resp = GlobalDHTSDK.subphoneCancle(SettingUtil.getAuthCode(ActivityCancleFuhao.this), vicenumber);
				if(resp!=null){
					// "0000" posts message 2 (success), "0050" posts message 5 with the text in
					// obj, and any other id posts message 4 with id and text in a Bundle.
					if("0000".equals(resp.getId())){
						canselhandler.sendEmptyMessage(2);
					}else if("0050".equals(resp.getId())){
						Message msg = new Message();
						msg.what = 5;
						msg.obj = resp.getMsg();
						canselhandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("id", resp.getId());
						data.putString("content", resp.getMsg());
						msg.what = 4;
						msg.setData(data);
						canselhandler.sendMessage(msg);
					}
				}else{
					canselhandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	// 取消副号
	Handler canselhandler = new Handler() {
		// Created as a field while the activity is constructed on the main thread, so it uses the
		// main Looper and worker results are handled where views may be changed.
		@Override
		public void handleMessage(android.os.Message msg) {
			// getData creates an empty Bundle when none was set, so content is null for every
			// message except 4.
			Bundle data = msg.getData();
			String content = data.getString("content");
			switch (msg.what) {
			// Case 5 carries its display text in obj, not in the Bundle.
			case 5:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// 此消息的提示文案放在 msg.obj 中
				dialogConfig.getDialog(ActivityCancleFuhao.this, "提示", (String) msg.obj,
						"我知道了", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
							}
						});
				break;
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				dialogConfig.getDialog(ActivityCancleFuhao.this, "提示",
						"抱歉，您的副号取消失败", "我知道了",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
							}
						});
				break;
			// Opens the confirmation for the number posted by newcanselViceNumber.
			case 1:
				String vicenumber = (String) msg.obj;
				cancleViceNumber(vicenumber);
				break;
			// Success. Example: with viceId 2, item02 goes GONE and item02_cancel becomes visible
			// showing CancelingViceNumber, with its help link underlined.
			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				switch (viceId) {
					case 1:
						
						item01.setVisibility(View.GONE);
						item01_cancel.setVisibility(View.VISIBLE);
						viceNume1_cancel.setText(CancelingViceNumber);
						help1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						
						break;
					case 2:
						
						item02.setVisibility(View.GONE);
						item02_cancel.setVisibility(View.VISIBLE);
						viceNume2_cancel.setText(CancelingViceNumber);
						help2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						
						break;
					case 3:
						
						item03.setVisibility(View.GONE);
						item03_cancel.setVisibility(View.VISIBLE);
						viceNume3_cancel.setText(CancelingViceNumber);
						help3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						
						break;
					default:
						break;
					}
					//隐藏
					ViceNumberProvider.insertDB(String.valueOf(viceId), 
							CancelingViceNumber, ActivityCancleFuhao.this);
					// After insertDB stores the slot and number, the number's business status is
					// set to "0" and its row is deleted from the FuHao database.
					ViceNumberProvider.setViceNumberBussinessStatus(
							ActivityCancleFuhao.this, CancelingViceNumber, "0");
					
					//删除数据库
					fuhaoResolver.deleteFuHaoNumber(CancelingViceNumber);
					
					String text = "正在帮您取消副号，稍后12583会将取消结果发送给您。";
					dialogConfig.getDialog(ActivityCancleFuhao.this, "申请提交成功",
							text, "我知道了",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
					// 发广播刷新

					Intent intent = new Intent();
					// Signals the update both through a static flag on ActivityNumberManager and
					// through the ACTION_UPDATE_VICE broadcast.
					ActivityNumberManager.isACTION_UPDATE_VICE = true;
					intent.setAction("ACTION_UPDATE_VICE");
					sendBroadcast(intent);
				break;

			// Sets status "0" and, once the user acknowledges, calls ContactOperate.ECOPToSMS with
			// an empty string; this case does not dismiss the loading overlay.
			case 3:
				ViceNumberProvider.setViceNumberBussinessStatus(
						ActivityCancleFuhao.this, CancelingViceNumber, "0");
				String text_success = "您的取消副号请求已通过短信发送，请查收12583短信并按提示进行回复.";
				dialogConfig.getDialog(ActivityCancleFuhao.this, "提示",
						text_success, "我知道了",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogConfig.dismissDialog();
								ContactOperate.ECOPToSMS(
										ActivityCancleFuhao.this, "");
							}
						});
				break;
			// "1001" and "2051" show the server text plainly, ids accepted by checkKey offer an
			// SMS, "1018" offers a call, and any other id offers an SMS with a generic text.
			// checkKey is tested before "1018", so an id passing it never reaches the call dialog.
			case 4:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				String id = data.getString("id");
				CommonOpretion common = CommonOpretion.getInstance();
				if (id.equals("1001")) {
					dialogConfig.getDialog(ActivityCancleFuhao.this, "提示",
							content, "我知道了",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
				} else if (id.equals("2051")) {
					dialogConfig.getDialog(ActivityCancleFuhao.this, "提示",
							content, "我知道了",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogConfig.dismissDialog();
								}
							});
				} else if (common.checkKey(id)) {
					showSMSDialog(content);
				} else if (id.equals("1018")) {
					showCallDialog(content);
				} else {
					showSMSDialog("取消副号失败");
				}
				break;
			default:
				break;
			}

		};
	};

	// 取消副号提示
	public void cancleViceNumber(final String vicenumber) {
		// Stored before the dialog so the handler's later cases can use it. The network is checked
		// again on confirm, and without it a no-network dialog replaces the SDK call.
		CancelingViceNumber = vicenumber;
		dialogConfig.getTwoButtonDialog(this,
				"副号" + viceId + ": " + vicenumber, "确定要取消此副号？", "确定", "放弃",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						if (!NetUtil.checkNetStatus(ActivityCancleFuhao.this)) {
							NetUtil.showNoNetDialog(ActivityCancleFuhao.this);
						} else {
							canselByECOP(vicenumber);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
	}

	// 自助绑定发送短信
	private void sendSMSBinding() {
		// Sends "QX" to 12583; on failure the overlay closes and a toast appears, on success both
		// the overlay and dialogConfig's dialog are dismissed.
		loadingDialog
				.showFreeLoading(getWindowManager(), "正在为您发送短信...");
		if (!ContactOperate.sendSms(this, "12583", "QX")) {
			loadingDialog.dismiss();
			Toast.makeText(this, "发送短信失败", Toast.LENGTH_SHORT).show();
		} else {
			if (dialogConfig != null) {
				dialogConfig.dismissDialog();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	// 自助绑定拨打电话
	private void callBinding() {
		// Dials 10086 via ContactOperate.call with "0" as the third argument.
		ContactOperate.call(this, "10086", "0");
	}
	
	//发送短信对话框
	private void showSMSDialog(String retMsg) {
		// Shown for checkKey ids and unknown ids; confirming dismisses it and sends the SMS.
		dialogConfig.getDialog(this, "提示", retMsg, "发送短信", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						sendSMSBinding();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
	}
	
	//拨打电话对话框
	private void showCallDialog(String retMsg) {
		// Shown only for id "1018"; confirming dismisses it and dials.
		dialogConfig.getDialog(this, "提示", retMsg, "拨打电话", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
						callBinding();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
	}
	
	// 联系人界面显示
	private void showData() {
		// Fills each slot's contact label from the group whose id is "1", "2" or "3"; other groups
		// are ignored, and a null list leaves the labels as they are.
		List<GroupBean> gb_list = CIP.queryAllGroups(ActivityCancleFuhao.this);
		if (gb_list != null) {
			for (GroupBean gb : gb_list) {
				// group_id
				if (gb.getGroupId().equals("1")) {
					// 显示副号1联系人
					fuhao1_contact_num.setText("联系人:"
							+ gb.getGroupCount() + "人");
				} else if (gb.getGroupId().equals("2")) {
					fuhao2_contact_num.setText("联系人:"
							+ gb.getGroupCount() + "人");
				} else if (gb.getGroupId().equals("3")) {
					fuhao3_contact_num.setText("联系人:"
							+ gb.getGroupCount() + "人");
				}
			}
		}
	}

	// 删除记录确认弹框
	public void deletedNotes(final String viceId) {
		// Confirming deletes the slot's call and SMS records and its stored entry, hides its
		// cancelled row and then runs isFinish. Any slot other than "1" or "2" hides row 3.
		dialogConfig.getTwoButtonDialog(ActivityCancleFuhao.this, "删除记录",
				"确定要删除该副号的通话、短信记录？", "删除", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialogConfig.dismissDialog();
						ViceNumberProvider.deletedViceNotes(viceId,
								ActivityCancleFuhao.this);
						
						ViceNumberProvider.deleteDB(viceId, ActivityCancleFuhao.this);
						
						if ("1".equals(viceId)) {
							item01_cancel.setVisibility(View.GONE);
						} else if ("2".equals(viceId)) {
							item02_cancel.setVisibility(View.GONE);
						} else {
							item03_cancel.setVisibility(View.GONE);
						}
						Toast.makeText(ActivityCancleFuhao.this, "删除记录成功",
								Toast.LENGTH_SHORT).show();
						// 隐藏该取消副号的记录
						isFinish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogConfig.dismissDialog();
					}
				});
	}

	private void isFinish() {
		// The screen stays open while any of the six rows, active or cancelled, is not GONE.
		if (item01.getVisibility() == View.GONE
				&& item02.getVisibility() == View.GONE
				&& item03.getVisibility() == View.GONE
				&& item01_cancel.getVisibility() == View.GONE
				&& item02_cancel.getVisibility() == View.GONE
				&& item03_cancel.getVisibility() == View.GONE) {
			// 所有副号项都已隐藏时通知刷新并关闭界面
			Intent intent = new Intent();
			intent.setAction("SHWO_VICE_LAYOUT");
			sendBroadcast(intent);
			finish();
		}
	}

	// 显示
	private void showLayout() {
		// Active rows are hidden first and shown again only for slots in the list, so a slot
		// without an active entry stays hidden. This method only ever sets cancelled rows VISIBLE.
		viceNumberList = ViceNumberProvider.getViceNumbers(this,1);
		
		viceNumberList_cancel = ViceNumberProvider.getViceNumbers(this);

		// 订购页面的副号信息
		item01.setVisibility(View.GONE);
		item02.setVisibility(View.GONE);
		item03.setVisibility(View.GONE);
		// Example: an entry with CallingID "2" shows item02, writes its number, and fills the
		// labels from getCallCount("2") and getSmsCount("2"). CallingIDs other than "1" to "3" are
		// skipped.
		if (viceNumberList != null) {
			for (ViceNumberInfo viceNumberInfo : viceNumberList) {
				if ("1".equals(viceNumberInfo.CallingID)) {
					int sms1 = getSmsCount("1");
					int call1 = getCallCount("1");
					item01.setVisibility(View.VISIBLE);
					viceNume1.setText(viceNumberInfo.Number);
					fuhao1_call_num.setText("通话记录:" + call1 + "条");
					fuhao1_msg_num.setText("信息:" + String.valueOf(sms1)
							+ "条");

				} else if ("2".equals(viceNumberInfo.CallingID)) {
					int sms2 = getSmsCount("2");
					int call2 = getCallCount("2");
					item02.setVisibility(View.VISIBLE);
					viceNume2.setText(viceNumberInfo.Number);
					fuhao2_call_num.setText("通话记录:" + call2 + "条");
					fuhao2_msg_num.setText("信息:" + String.valueOf(sms2)
							+ "条");

				} else if ("3".equals(viceNumberInfo.CallingID)) {
					int sms3 = getSmsCount("3");
					int call3 = getCallCount("3");
					item03.setVisibility(View.VISIBLE);
					viceNume3.setText(viceNumberInfo.Number);
					fuhao3_call_num.setText("通话记录:" + call3 + "条");
					fuhao3_msg_num.setText("信息:" + String.valueOf(sms3)
							+ "条");

				}
			}
		}

		// 删除副号信息页面
		if (viceNumberList_cancel != null && viceNumberList_cancel.size() > 0) {
			// Cancelled entries show only their number, with no counts.
			for (ViceNumberInfo viceNumberInfo : viceNumberList_cancel) {
				if ("1".equals(viceNumberInfo.CallingID)) {
					item01_cancel.setVisibility(View.VISIBLE);
					viceNume1_cancel.setText(viceNumberInfo.Number);
				} else if ("2".equals(viceNumberInfo.CallingID)) {
					item02_cancel.setVisibility(View.VISIBLE);
					viceNume2_cancel.setText(viceNumberInfo.Number);
				} else if ("3".equals(viceNumberInfo.CallingID)) {
					item03_cancel.setVisibility(View.VISIBLE);
					viceNume3_cancel.setText(viceNumberInfo.Number);
				}
			}
		}
		// 显示联系人数量
		showData();
	}

	// 统计通话
	private int getCallCount(String callingID) {
		// Counts call-log rows whose number contains "12583" followed by the slot digit anywhere;
		// slot "1" gives number like '%125831%'. A null cursor yields 0.
		int sumCall = 0;
		Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID }, "number like "
						+ "'%12583" + callingID + "%'", null, null);
		if (cursor != null) {
			sumCall = cursor.getCount();
		}
		return sumCall;

	}

	// 统计短信
	private int getSmsCount(String callingID) {
		Uri uri = Uri.parse("content://sms/");
		// "-1" matches every row; "0" excludes addresses starting 125831, 125832 or 125833; any
		// other value matches addresses starting 12583 plus that value, e.g. "3" gives address
		// like '125833%'.
		String where = "";
		if (callingID.equals("-1")) {
			where = " 1=1 ";
		} else if (callingID.equals("0")) {
			where = " address not like '125831%'  and address not like '125832%'  and address not like '125833%' ";
		} else {
			where = " address like '12583" + callingID + "%'";
		}
		Cursor cursor;
		try {
			// The whole query after count(*) is placed in the projection and ends with "--", so
			// anything appended after the projection is read as an SQL comment and the cursor
			// holds one count row.
			String table = "";
			// On this path the query already has "where deleted = 0", so both the optional extra
			// filter and the slot filter are joined with "and".
			if (isXiaoMi) {
				if (!GuideProvider.getMainSmsState(this))
					table = " and ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";

				where = " and " + where;
				cursor = resolver
						.query(uri,
								new String[] { "count(*) from sms where deleted = 0 "
										+ table + " " + where + " --" }, null,
								null, null);
			} else {
				// When getMainSmsState is false, the extra filter opens the WHERE and the slot
				// filter is joined with "and"; when true, the slot filter alone forms the WHERE.
				// Slot 2 with the state true gives: count(*) from sms  where  address like
				// '125832%' --.
				if (!GuideProvider.getMainSmsState(this)) {
					table = " where ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
					where = " and " + where;
				} else
					where = " where " + where;
				cursor = resolver.query(uri, new String[] { "count(*) from sms "
						+ table + " " + where + " --" }, null, null, null);
			}
			// Reached only if the query did not throw, so SMS access is marked as granted; the
			// catch records the opposite through showNoRight.
			GlobalData.HaveSmsPermission = true;

			// Returns the single count; a null or empty cursor falls through to 0, and so does any
			// exception.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showNoRight();
		}
		return 0;
	}

	/**
	 * Builds the dialog on first use and shows the same instance afterwards, so a failure in each
	 * of the three getSmsCount calls in showLayout does not create three dialogs.
	 */
	public void showNoRight() {
		GlobalData.HaveSmsPermission = false;
		if (norightdialog == null) {
			norightdialog = dialogNoRight
					.getSingerButtonDialog(
							ActivityCancleFuhao.this,
							getString(R.string.sms_dialog_title_fail),
							getString(R.string.sms_get_right),
							getString(R.string.sms_dialog_sure),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									norightdialog.dismiss();
								}
							});
		} else {
			norightdialog.show();
		}
	}
	
	// 设置下划线样式
	public SpannableStringBuilder setTextStyle(String content) {
		// One UnderlineSpan covers the whole text, from 0 to content.length().
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		CharacterStyle span = new UnderlineSpan();
		style.setSpan(span, 0, content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
	
	private void initView() {
		item01 = (LinearLayout) findViewById(R.id.fuhao1);
		item02 = (LinearLayout) findViewById(R.id.fuhao2);
		item03 = (LinearLayout) findViewById(R.id.fuhao3);

		// 读取的副号
		viceNume1 = (TextView) findViewById(R.id.fuhao1_number);
		viceNume2 = (TextView) findViewById(R.id.fuhao2_number);
		viceNume3 = (TextView) findViewById(R.id.fuhao3_number);
		
		// 副号联系人
		fuhao1_contact_num = (TextView) findViewById(R.id.fuhao1_contact_num);
		fuhao2_contact_num = (TextView) findViewById(R.id.fuhao2_contact_num);
		fuhao3_contact_num = (TextView) findViewById(R.id.fuhao3_contact_num);

		// 副号通话记录
		fuhao1_call_num = (TextView) findViewById(R.id.fuhao1_call_num);
		fuhao2_call_num = (TextView) findViewById(R.id.fuhao2_call_num);
		fuhao3_call_num = (TextView) findViewById(R.id.fuhao3_call_num);

		// 副号短信记录
		fuhao1_msg_num = (TextView) findViewById(R.id.fuhao1_msg_num);
		fuhao2_msg_num = (TextView) findViewById(R.id.fuhao2_msg_num);
		fuhao3_msg_num = (TextView) findViewById(R.id.fuhao3_msg_num);

		// 取消副号按钮
		canclefuhao_fuhao1 = (Button) findViewById(R.id.canclefuhao_fuhao1);
		canclefuhao_fuhao2 = (Button) findViewById(R.id.canclefuhao_fuhao2);
		canclefuhao_fuhao3 = (Button) findViewById(R.id.canclefuhao_fuhao3);

		// 标题栏返回按钮
		layoutseting = (ImageButton) findViewById(R.id.layoutseting);

		linear = (LinearLayout) findViewById(R.id.linearlayout);

		// The cancelled block comes from a separate layout inflated without a parent, so its views
		// are looked up on view rather than on the activity.
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_cancle_fuhao, null);
		// 已取消副号

		item01_cancel = (LinearLayout) view.findViewById(R.id.LinearLayout01);
		item02_cancel = (LinearLayout) view.findViewById(R.id.LinearLayout02);
		item03_cancel = (LinearLayout) view.findViewById(R.id.LinearLayout03);

		// 已经取消副号信息

		viceNume1_cancel = (TextView) view.findViewById(R.id.tv_del_vice1);
		viceNume2_cancel = (TextView) view.findViewById(R.id.tv_del_vice2);
		viceNume3_cancel = (TextView) view.findViewById(R.id.tv_del_vice3);
		
		

		// 删除记录
		btn_del_vice1 = (Button) view.findViewById(R.id.btn_del_vice1);
		btn_del_vice2 = (Button) view.findViewById(R.id.btn_del_vice2);
		btn_del_vice3 = (Button) view.findViewById(R.id.btn_del_vice3);

		// 点击帮助
		help1 = (TextView) view.findViewById(R.id.help1);
		help2 = (TextView) view.findViewById(R.id.help2);
		help3 = (TextView) view.findViewById(R.id.help3);
		// 设置下划线
		help1.setText(setTextStyle(help1.getText().toString()));
		help2.setText(setTextStyle(help2.getText().toString()));
		help3.setText(setTextStyle(help3.getText().toString()));

		// addView appends the cancelled block after whatever linear already holds.
		linear.addView(view);
	}

}
