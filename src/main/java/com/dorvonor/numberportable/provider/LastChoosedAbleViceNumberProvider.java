package com.dorvonor.numberportable.provider;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.UtilDate;

public class LastChoosedAbleViceNumberProvider {
	/**
	 * Stores "a,b,c:<time>", and null stores "". An empty array makes substring(0, -1) throw,
	 * which is caught, so nothing is written. Numbers containing "," or ":" would break the
	 * parsing.
	 */
	public static void setChooseAbleViceNumber(Context context,String[] viceNumbers){
		try {
			if(viceNumbers != null){
				long currentDate = UtilDate.getCurrentDate();
				StringBuffer vices = new StringBuffer("");
				for (String Number : viceNumbers) {
					vices.append(Number+",");
				}
				String viceNumber = vices.substring(0, vices.lastIndexOf(",")).toString()+":"+String.valueOf(currentDate);
				
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("choosedableViceNumber", viceNumber).commit();
			}else{
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("choosedableViceNumber", "").commit();
			}
		} catch (Exception e) {
			Debug.e(e);
		}
	}
	
	/**
	 * Both times come from UtilDate.getCurrentDate, so the window is 3,600,000 of its units.
	 * Returns null when the entry is empty, stale or unparsable.
	 */
	public static String[] getChooseAbleViceNumberInOneHour(Context context){
		String[] viceNumbers = null;
		try {
			long currentDate = UtilDate.getCurrentDate();
			String viceNumberListInfo = PreferenceManager.getDefaultSharedPreferences(context).getString("choosedableViceNumber","");
			if(!viceNumberListInfo.equals("") && viceNumberListInfo != null){
				String dateStr = viceNumberListInfo.split(":")[1];
				long dateTemp = Long.valueOf(dateStr);
				if(currentDate - dateTemp <= 1000*60*60){//相隔时间在一个小时之内
					viceNumbers = viceNumberListInfo.split(":")[0].split(",");
				}
			}
		} catch (Exception e) {
			Debug.e(e);
		}
		return viceNumbers;
	}
}
