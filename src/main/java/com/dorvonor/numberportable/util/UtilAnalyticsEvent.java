/*
 * Sends analytics events through one shared LogAgent, keyed by the string event IDs declared as
 * static fields. sendAnalyticsEvent creates the agent on first use with the stored main number. It
 * rebuilds the agent whenever it is called from an Activity of a different class than the one the
 * current agent holds, and otherwise reuses it. Any exception, including a ctx that is not an
 * Activity, is logged and the event is dropped.
 */
package com.dorvonor.numberportable.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.toeach.analytics.android.LogAgent;

public class UtilAnalyticsEvent {
	
	/**
	 * Private and never reassigned in this class, so sendAnalyticsEvent always passes this check.
	 */
	private static  boolean OpenAnalytics = true;
	
	/**
	 * Shared by all callers; it keeps the phone number read when it was built, so a later change
	 * of the main number is seen only after the agent is rebuilt.
	 */
	private static LogAgent mLogAgent = null;
	
	// 登录事件
	public static String LoginNowUse = "401";//现在启用
	/**
	 * Event IDs are plain, non-final strings passed as eventId; each value appears once in the
	 * class, so two events share an ID only if a field is reassigned at run time.
	 */
	public static String LoginFreeApply = "402";//免费申请
	public static String LoginFreeApplyFail = "403";//必须是移动
	public static String LoginNoViceResources = "404";//副号码配额已用完
	public static String LoginFreeApplyConfig = "405";//免费申请-已选择
	public static String LoginFreeApplySuccess = "406";//免费申请结果-->成功
	public static String LoginFreeApplyToSMS = "407";//免费申请-回调方法之 发短信
	
	public static String LoginFreeBinding = "408";//免费绑定
	public static String LoginFreeBindingSuccess = "409";//免费绑定结果-->成功
	public static String LoginFreeBindingToSMS = "410";//免费绑定-回调方法之 发短信
	
	// 主界面事件
	public static String SettingONOFF = "411";//是否启用副号
	public static String SettingUpdateVice = "412";//编辑副号名称
	public static String SettingUpdateViceFail = "413";
	public static String SettingMainNumberOFF = "414";//是否显示主号码-->否
	public static String SettingMainNumberON = "415";//是否显示主号码-->是
	public static String SettingApply = "416";//申请/重新申请副号
	public static String SettingApplyStart = "417";//申请副号
	public static String SettingApplyStartFail = "418";//必须是移动
	public static String SettingApplyConfig = "419";//申请副号-已选择
	public static String SettingApplySuccess = "420";//申请副号结果-->成功
	public static String SettingApplyToSMS = "421";//申请副号-回调方法之 发短信
	/**
	 * 471 to 474 sit with the settings events although they numerically follow the contact IDs;
	 * only the value is reported, not its position here.
	 */
	public static String SettingDiaocha = "471";//调查申请结果
	public static String SettingDiaochaSucess = "472";//调查申请结果--> 成功
	public static String SettingMainSmsOFF = "473";//是否显示主号码对方-->否
	public static String SettingMainSmsON = "474";//是否显示主号码对方-->是
	
	public static String SettingBinding = "422";//绑定副号
	public static String SettingBindingStart = "423";//绑定副号
	public static String SettingBindingSuccess = "424";//绑定副号结果-->成功
	public static String SettingBindingToSMS = "425";//绑定副号-回调方法之 发短信
	
	public static String SettingCanselNumber = "426";//退订副号
	
	// 免费申请流程界面
	public static String SettingFreeApply = "427";//申请免费副号
	public static String SettingFreeNoViceResources = "428";//申请免费副号-副号码配额已用完
	public static String SettingFreeApplying = "429";//免费申请-等待办理
	public static String SettingFreeLoadingFail = "430";
	public static String settingFreeApplySuccess = "431";
	public static String settingFreeApplyToSMS = "432";
	
	public static String settingFreeBinding = "433";//绑定免费副号
	public static String settingFreeBindingSuccess = "434";//绑定免费副号结果-->成功
	public static String settingFreeBindingToSMS = "435";//绑定免费副号-回调方法之 发短信
	
	
	public static String settingCloseSMS = "436";//关闭-->尚未免费使用副号
	public static String settingCloseFrame = "437";//关闭
	public static String settingChangeSIM = "438";//更换卡不是移动的
	public static String settingEditViceName = "439";//编辑副号名字
	
	//帮助界面
	public static String settingHelp440 = "440";
	/**
	 * The help, call, message and contact fields carry their value in the field name, so changing
	 * a value means renaming the field to keep the two matching.
	 */
	public static String settingHelp441 = "441";
	public static String settingHelp442 = "442";
	public static String settingHelp443 = "443";
	public static String settingHelp444 = "444";
	public static String settingHelp445 = "445";
	public static String settingHelp446 = "446";
	public static String settingHelp447 = "447";
	public static String settingHelp448 = "448";
	public static String settingHelp449 = "449";
	public static String settingHelp450 = "450";
	
	//安卓通话接收处理
	public static String CALL451 = "451";//安卓通话接收处理
	public static String CALL452 = "452";
	public static String CALL453 = "453";
	public static String CALL454 = "454";
	public static String CALL455 = "455";
	public static String CALL456 = "456";
	public static String CALL457 = "457";
	public static String CALL458 = "458";
	//短信处理
	public static String Message459 = "459";//安卓短信处理
	public static String Message460 = "460";
	public static String Message461 = "461";
	public static String Message462 = "462";
	public static String Message463 = "463";
	//通讯录处理
	public static String Contact464 = "464";//安卓通讯录处理
	public static String Contact465 = "465";
	public static String Contact466 = "466";
	public static String Contact467 = "467";
	public static String Contact468 = "468";
	public static String Contact469 = "469";
	public static String Contact470 = "470";
	
	//拦截短信界面处理
	public static String InterceptSms475 = "475";//进入
	public static String InterceptSms476 = "476";//点击列表页面
	public static String InterceptSms477 = "477";//切换到黑名单
	public static String InterceptSms478 = "478";//切换到白名单
	public static String InterceptSms479 = "479";//切换到拦截日志
	public static String InterceptSms480 = "480";//进入添加黑名单
	public static String InterceptSms481 = "481";//完成添加或方法
	public static String InterceptSms482 = "482";//进入添加白名单
	public static String InterceptSms483 = "483";//完成添加白名单或方法
	public static String InterceptSms484 = "484";//未知
	
	public static String InterceptSms485 = "485";//长按确认删除白名单
	public static String InterceptSms486 = "486";//长按确认删除黑名单
	
	public static String InterceptSms487 = "487";//选择导入通讯录-->取消
	public static String InterceptSms488 = "488";//选择导入通讯录-->确定
	public static String InterceptSms489 = "489";//长按确认删除日志选项
	public static String InterceptSms490 = "490";//长按确认删除日志
	
	
	public static String InterceptSms491 = "491";//确认删除所有日志
	public static String InterceptSms492 = "492";//确认删除所有白名单
	public static String InterceptSms493 = "493";//确认删除所有黑名单
	public static String InterceptSms494 = "494";//批量操作-选择匹配方式（正则）
	public static String InterceptSms495 = "495";//批量操作-选择匹配方式（精确）
	
	
	//旧版通话、短信、联系人界面
	public static String Call_MainCall = "496";
	/**
	 * From here to 535, the highest ID in the class, the values run consecutively for the older
	 * call, message, contact and apply screens.
	 */
	public static String Call_ViceCall = "497";
	public static String Call_MainMsg = "498";
	public static String Call_ViceMsg = "499";
	public static String Call_MainContact = "500";
	public static String Call_ViceContact = "501";
	public static String Msg_call = "502";
	public static String Msg_MainSend = "503";
	public static String Msg_ViceSend = "504";
	public static String Contact_MainCall = "505";
	public static String Contact_ViceCall = "506";
	public static String Contact_MainMsg = "507";
	public static String Contact_ViceMsg = "508";
	
	//旧版申请、绑定、注销副号
	public static String LoginToFree = "509";
	public static String LoginToFreeChoose = "510";
	public static String LoginToFreeChooseSuccess = "511";
	public static String LoginToFreeChooseToSMS = "512";
	public static String LoginToFreeBinding = "513";
	public static String LoginToFreeBindingSuccess = "514";
	public static String LoginToFreeBindingToSMS = "515";
	public static String SettingToFree = "516";
	public static String SettingToFreeChoose = "517";
	public static String SettingToFreeChooseSuccess = "518";
	public static String SettingToFreeChooseToSMS = "519";
	public static String SettingToFreeBinding = "520";
	public static String SettingToFreeBindingSuccess = "521";
	public static String SettingToFreeBindingToSMS = "522";
	public static String FreeExp_Apply_Choose = "523";
	public static String FreeExp_Apply_ReChoose = "524";
	public static String Setting_Free_ReChoose = "525";
	public static String Setting_Apply_ReChoose = "526";
	public static String FreeExp_bindingNumber = "527";
	public static String GoToBindingBtn = "528";
	public static String FirstInte_GoToUse = "529";
	public static String Apply_New_Fail = "530";
	public static String Apply_New_NoRecourse = "531";
	public static String Apply_New_TimeOut = "532";
	public static String ConfigCancelVice = "533";
	public static String updateViceSuccess = "534";
	public static String updateViceFailed = "535";
	
 /**
  * Precondition: ctx must be an Activity once an agent exists, since both sides of the class-name
  * comparison are cast to Activity.
  */
 public static void sendAnalyticsEvent(Context ctx,String eventId){
		
		try {
			if(OpenAnalytics){
				// First call: builds the agent on ctx and tags it with the main number read from
				// SettingUtil.
				if(mLogAgent==null){
					mLogAgent = new LogAgent(ctx);
					
					mLogAgent.setPhoneNumber(SettingUtil.getMainNumber(ctx));
				}else{					
					// A ctx that is not an Activity throws ClassCastException here, which the
					// catch below turns into a log line, with no event sent.
					Activity act = (Activity)mLogAgent.getContext();
					Activity act2 = (Activity) ctx;
					String currentName = act.getClass().getName();
					String newName = act2.getClass().getName();
					// Example: two calls from the same Activity class reuse the agent, even from a
					// new instance of it; a call from another Activity class rebuilds it and
					// rereads the main number.
					if(!currentName.equals(newName)){
						mLogAgent = new LogAgent(ctx);						
						mLogAgent.setPhoneNumber(SettingUtil.getMainNumber(ctx));
					}					
				}
				// Reached only when the agent was built or reused without error, so a failed
				// construction sends nothing.
				mLogAgent.onEvent(eventId);
			}
		} catch (Exception e) {
			// Exceptions never reach the caller, so an analytics failure cannot interrupt the
			// calling screen.
			Log.e("UtilAnalyticsEvent", e.getMessage());
		}
	}
 

}
