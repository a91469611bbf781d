/*
 * Builds outgoing frames by assembling JSON by hand in a StringBuffer and wrapping it with a Trade
 * class. login builds the connect frame and feedbackData builds the feedback frame. login also
 * updates the saved real IMSI, reported IMSI and version as it goes. When the stored identity
 * still matches, login sends only the uuid, any changed version and the status; otherwise it sends
 * imsi, uucode, app and version and forces status 0.
 */
package com.dorvonor.iss_push.net.process.op;

import android.content.Context;

import com.dorvonor.iss_push.context.dao.NotifictionInfoDAO;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.entity.NotifictionInfo;
import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.net.trade.Trade_PUSH_CONNECT;
import com.dorvonor.iss_push.net.trade.Trade_PUSH_FEEDBACK;
import com.dorvonor.iss_push.util.LogUtil;
import com.dorvonor.issac_telephony.telephony.TelephonyUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 创建发送数据的所有方法，并返回待发送数据
 */
public class PUSH_AFFIRM_Op {

	/**
	 * Status stays 1 only when a strategy was fetched within the last 24 hours and the identity
	 * check passes.
	 */
	public Protocol login(Context context) {
		// 数据准备阶段（读取数据，准备json）
		PushSharedPreferencesUtil spSerSU = new PushSharedPreferencesUtil(
				context);
		// uuid
		String clientUUID = spSerSU.getValue("clientUUID");

		// imsi获取
		TelephonyUtil t_util = new TelephonyUtil();
		Map<String,Object> map = t_util.getInstallAPKInfo(context, context.getPackageName());
		String version = map.get(TelephonyUtil.VERSION_CODE).toString();
		
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"uuid\":");
		sb.append("\"" + clientUUID + "\"");
		sb.append(",");
		
		String imsi =  t_util.getIMSI(context);
		boolean isUnplugPhoneCard = false;//手机卡是否已拔出
		
		if(imsi == null){//电话没卡
			imsi = "";
		}else{
			
			LogUtil.log(PUSH_AFFIRM_Op.class, "IMSI="+imsi);
			// The real IMSI is saved whenever a card is present, so a later call with no card can
			// detect that the card was removed.
			spSerSU.setValue("sp_true_imsi", imsi);//保存真实imsi
		}
		String ts = spSerSU.getValue("sp_service_time");
		if(ts == null){
			ts = "";
		}
		String t_imsi = spSerSU.getValue("sp_true_imsi");
		if(t_imsi == null){
			t_imsi = "";
		}
		if("".equals(imsi)&&!"".equals(t_imsi)){//手机卡拔出
			isUnplugPhoneCard = true;
		}
		String  sp_imsi = spSerSU.getValue("sp_imsi");
		if(sp_imsi == null){
			sp_imsi = "";
		}
		
		// With no card, the last reported IMSI is reused so the identity check below can still
		// match.
		if(!"".equals(sp_imsi)&&"".equals(imsi)){//无卡时使用已保存的imsi
			imsi = sp_imsi;
		}
		int status = 1;//生效
		
		String getConnStrategyTime = spSerSU.getValue("sp_get_connect_strategy_time");
		if(getConnStrategyTime == null || "".equals(getConnStrategyTime)){//第一次获取策略
			status = 0;
		}else{
			// The limit is 86,400,000 ms; a fetch time 25 hours old gives 90,000,000 and resets
			// status to 0.
			if(System.currentTimeMillis() - Long.parseLong(getConnStrategyTime) > 1000*60*60*24){//超过24小时的重新同步连接策略
				status  =0;
			}
		}
		
		// This branch needs a saved UUID that differs from the fixed default, a current IMSI equal
		// to the saved reported one, and no card removal.
		if (clientUUID != null && !"00000000000000000000000000000000".equals(clientUUID) && ( !"".equals(imsi) || !"".equals(sp_imsi))&&imsi.equals(sp_imsi)&&!isUnplugPhoneCard) {// uuid存在且不等于默认值，imsi与保存的一致，且未拔卡

			
			String sp_version =  spSerSU.getValue("version");
			if(!version.equals(sp_version)){//当前版本是否与上一次相同不等则告诉服务器
				spSerSU.setValue("version", version);//保存客户端版本号
				sb.append("\"version\":");
				sb.append("\"" + version + "\"");
				sb.append(",");
			}
			
		} else {// 需要向服务器发送imsi、唯一标识和产品标识

			// 获取唯一标识
			String characterMark32 = spSerSU.getValue("characterMark32");
			// 获取产品号
			String productMark = spSerSU.getValue("productMark");
			spSerSU.setValue("version", version);//先存取客户端版本号
			if("".equals(imsi)){//没有电话卡
				if(ts != null && ts.length() > 0){
					// The saved service time is padded or cut to exactly 10 characters: "12345"
					// becomes "0000012345", and a 13-character value keeps its first 10.
					if(ts.length() > 10){
						ts = ts.substring(0, 10);
					}else if(ts.length() < 10){
						int m = 10 - ts.length();
						for(int i=0;i<m;i++){
							ts = "0"+ts;
						}
					}
				}
				imsi = "46004"+ts;
			}
			if(isUnplugPhoneCard){//手机卡拔出后清空保存的真实imsi
				// Once the real IMSI is cleared, the next call no longer treats the missing card
				// as a removal.
				spSerSU.setValue("sp_true_imsi", "");
			}
			
			spSerSU.setValue("sp_imsi", imsi);//保存上报的imsi
			
			sb.append("\"imsi\":");
			sb.append("\"" + imsi + "\"");
			sb.append(",");

			sb.append("\"uucode\":");
			sb.append("\"" + characterMark32 + "\"");
			sb.append(",");

			sb.append("\"app\":");
			sb.append("\"" + productMark + "\"");
			sb.append(",");
			
			sb.append("\"version\":");
			sb.append("\"" + version + "\"");
			sb.append(",");
			
			status = 0;
		}
		sb.append("\"status\":");
		sb.append(""+status);
		sb.append("}");

		LogUtil.log(PUSH_AFFIRM_Op.class, "客户端发送：" + sb.toString());

		// 帧封装
		Protocol protocol = Trade_PUSH_CONNECT.trade(sb
				.toString());
		return protocol;
	}

	/**
	 * 消息反馈告诉后台客户端已收到消息
	 */
	public Protocol feedbackData(Context context) {
		Protocol protocol = null;
		
		NotifictionInfoDAO dao = new NotifictionInfoDAO(context);
		// Only records of type "0" are reported; an empty or null result leaves the return value
		// null.
		ArrayList<NotifictionInfo> list = dao.query(null, "type=?", new String[]{"0"}, null, null, null,null);
		
		StringBuffer sb = new StringBuffer();
		if(list != null && list.size() > 0){
			
			sb.append("{");
			sb.append("\"taskids\":[");
			
			StringBuffer sb_tmp = new StringBuffer("\"isclicks\":[");
			int size = list.size();
			for(int i=0;i<size;i++){
				NotifictionInfo ni = list.get(i);
				sb.append("\""+ni.taskid+ "\"");
				// Taskids and click flags are built in step, so two records give
				// {"taskids":["a","b"],"isclicks":[0,1],"data":{},"status":0}.
				sb_tmp.append(ni.isclick);
				if(i<size-1){
					sb.append(",");
					sb_tmp.append(",");
				}
			}
			
			sb.append("],");
			sb_tmp.append("],");
			
			sb.append(sb_tmp);
			sb.append("\"data\":{},");
			sb.append("\"status\":0}");
			
			LogUtil.log(PUSH_AFFIRM_Op.class, "客户端发送：" + sb.toString());
			// 帧封装
			protocol = Trade_PUSH_FEEDBACK
					.trade(sb.toString());
		}

		return protocol;
	}

	


}
