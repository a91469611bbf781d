/*
 * Picks one of two dual-SIM backends and reads per-slot IMSIs through it, using the other backend
 * as a fallback, and also forwards SMS sending. isDualSIM fills the shared static type that
 * getIMSI and getIMSI1 branch on, and both call it before branching. getIMSI also calls getIMSI1
 * so it can drop a second-slot IMSI that only repeats the first.
 */
package com.dorvonor.doubleSimSdk;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.dorvonor.NetworkManagerDoubleSim.NetworkManager;
import com.dorvonor.NetworkManagerDoubleSim.SmsManager;
import com.dorvonor.gaotongMtkSpreadDoubleSim.GaotongMtkSpreadDoubleSimSDK;

public class DoubleSimSDK
{
	/**
	 * Set by isDualSIM and shared by every caller because it is static; it is -1 only before the
	 * first detection.
	 */
	private static int type = -1;// 0：以移通吧为默认 1：以高通为默认
	
	public static boolean isDualSIM(Context context)
	{
		// 移通吧
		boolean result = NetworkManager.isDualMode();

		// 高通
		result = GaotongMtkSpreadDoubleSimSDK.isDoubleSim(context);
		
		final String manufacturer = Build.MANUFACTURER;
		// The GaotongMtkSpreadDoubleSimSDK answer (type 1) is kept when it found dual SIMs or the
		// maker is HTC. Otherwise NetworkManager's answer is returned and type becomes 0.
		type = 1;
		if (result || "HTC".equals(manufacturer.toUpperCase()))
		{

		}
		else
		{
			result = NetworkManager.isDualMode();
			type = 0;
		}

		System.out.println("manufacturer==" + manufacturer);
		System.out.println("type==" + type);

		return result;
	}

	public static String getIMSI(Context context, boolean simCard)
	{
		String result = "";

		// Refreshes type through isDualSIM before the branches below read it.
		if ((type != 0) || (type != 1))
		{
			isDualSIM(context);
		}

		// The first-slot IMSI is read up front so that a second-slot result equal to it can be
		// reported as null.
		String sim1Code = getIMSI1(context);
		// 根据双卡类型获取IMSI
		if (type == 0)
		{
			// With type 0, NetworkManager is asked first; a null or empty answer falls back to the
			// matching slot of GaotongMtkSpreadDoubleSimSDK, where simCard true means the second
			// slot.
			result = NetworkManager.getSubscriberId(simCard);

			if (result == null || result.length() == 0)
			{
				if(simCard)
				{
					result = GaotongMtkSpreadDoubleSimSDK.getSim2_IMSI(context);
					if (sim1Code != null && result != null && sim1Code.equals(result))
					{
						result = null;
					}
				}
				else
				{
					result = GaotongMtkSpreadDoubleSimSDK.getSim1_IMSI(context);
				}
			}
		}
		else
			if (type == 1)
		{
			// With type 1 the order is reversed: the chipset reader first, then
			// NetworkManager.getSubscriberId when the result is null or empty.
			if(simCard)
			{
				result = GaotongMtkSpreadDoubleSimSDK.getSim2_IMSI(context);
			}
			else
			{
				result = GaotongMtkSpreadDoubleSimSDK.getSim1_IMSI(context);
			}
			
			if (result == null || result.length() == 0)
			{
				result = NetworkManager.getSubscriberId(simCard);
			}
			
			// 如获取到的第二个IMSI与第一个IMSI相等，返回null
			if (simCard && sim1Code != null && result != null && sim1Code.equals(result))
			{
				result = null;
			}
		}
		
		return result;
	}

	/**
	 * 获取第一张卡的IMSI
	 */
	public static String getIMSI1(Context context)
	{
		String result = "";

		if ((type != 0) || (type != 1))
		{
			isDualSIM(context);
		}

		// 根据双卡类型获取IMSI
		if (type == 0)
		{
			result = NetworkManager.getSubscriberId(false);
			if (result == null || result.length() == 0)
			{
				result = GaotongMtkSpreadDoubleSimSDK.getSim1_IMSI(context);
			}
		}
		else
			if (type == 1)
		{
			result = GaotongMtkSpreadDoubleSimSDK.getSim1_IMSI(context);
			if (result == null || result.length() == 0)
			{
				result = NetworkManager.getSubscriberId(false);
			}
		}

		return result;
	}
	
	
	
	/**
	 * Both senders pass every argument to the same-named method of the default
	 * NetworkManagerDoubleSim SmsManager and return its int result unchanged.
	 */
	public static int sendTextMessage1(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
	{
		SmsManager sms = SmsManager.getDefault();
		return sms.sendTextMessage1(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
	}
	
	public static int sendTextMessage2(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
	{
		SmsManager sms = SmsManager.getDefault();
		return sms.sendTextMessage2(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
	}

}
