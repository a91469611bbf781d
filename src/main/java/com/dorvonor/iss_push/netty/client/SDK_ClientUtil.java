/*
 * Holds one shared SDK_Client, created lazily with the first Context passed in, and records
 * notification clicks through NotifictionInfoDAO.
 */
package com.dorvonor.iss_push.netty.client;

import android.content.Context;

import com.dorvonor.iss_push.context.dao.NotifictionInfoDAO;

/**
 * @ClassName: SDK_ClientUtil
 * @Description: 客户端
 */

public class SDK_ClientUtil {
	/**
	 * Later calls reuse the client built with the first Context. setSDK_ClientNull makes the next
	 * get build a new one.
	 */
	private static SDK_Client cliend = null;
	public SDK_ClientUtil() {
	}

	public static SDK_Client getSDK_Client(Context context){
		if (cliend==null) {
			cliend=new SDK_Client(context);
		}
		return cliend;
	}

	public static void setSDK_ClientNull(){
		cliend=null;
	}

    /**
     * 点击Notification后的统计方法
     * @param context
     * @param notificationID
     */
    public static void updateNotificationClicked(Context context, String notificationID) {
		// Null or empty ids are ignored; otherwise the click date for that id is updated.
		if(notificationID != null && !"".equals(notificationID)){
            NotifictionInfoDAO notificationDao=new NotifictionInfoDAO(context);
            notificationDao.updateNotificationClickDateById(notificationID);
		}
	}

}
