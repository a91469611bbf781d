/*
 * Saves a list of numbers to the default shared preferences under "choosedableViceNumber", joined
 * by commas and followed by a colon and the time from UtilDate.getCurrentDate(); a null array
 * stores an empty string instead.
 */
package com.dorvonor.numberportable.ecop;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvonor.numberportable.util.Debug;
import com.dorvonor.numberportable.util.UtilDate;

public class ECOPTools {
     public static int ECOPcounts = 0;
	 /**
	  * 保存可选小号资料:
	  *         1)可以选择的小号资料
	  *         2)查询小号时的时间
	  */
	 public static void setChooseAbleViceNumber(Context context,String[] number) {
			try {
				if (number!=null) {
					
					long now=UtilDate.getCurrentDate();
					
					StringBuffer bf=new StringBuffer("");
					
					for(String Number:number)
					{
						bf.append(Number+",");
					}
					
					// Strips the trailing comma: {"a","b"} gives "a,b", then "a,b:" plus the time.
					// An empty array has no comma, so substring(0, -1) throws, the catch logs it,
					// and nothing is saved.
					bf= new StringBuffer(bf.substring(0, bf.lastIndexOf(",")));
					
					bf.append(":"+now);
					
					PreferenceManager.getDefaultSharedPreferences(context)
					.edit().putString("choosedableViceNumber", bf.toString()).commit();
					
				}else {

					PreferenceManager.getDefaultSharedPreferences(context)
							.edit().putString("choosedableViceNumber", "")
							.commit();
				}

			} catch (Exception e) {
				Debug.e(e);
			}
     }

}
