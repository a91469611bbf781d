/*
 * Sends SMS and places calls through SIM manager classes that are reached only by reflection. The
 * first path fetches the getDefault() object of the class named by HUAWEI through getP7Manager,
 * and P7MultiSendMessage sends through it. The second path fetches
 * MultiSimSmsManager.getDefault(int) through getSamSungSmsMessage and invokes
 * SmsManager.sendMultipartTextMessage on it. Callers build the argument arrays themselves, and the
 * reflective methods catch and log exceptions instead of throwing them. ReflectClassAndMethod only
 * prints a class's methods, a field type and a return type to standard output.
 */
package com.dorvonor.numberportable.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class MultiSmsManager {
	final String HUAWEI  = "android.telephony.MSimSmsManager";
	public int mExpiry = 0xff;
	public boolean mReplyPath = false;
	public int mServiceType = 0;
	public int mUserSelectedEncodingType = 2;
	
	/**
	 * Holds the object from the latest getP7Manager call and is replaced on each call.
	 */
	private Object smsmanager;
	
	/**
	 * 反射，，获取类的方法，返回值，字段等
	 * @param method
	 * @param classname
	 * @param classname1
	 * 
	 */
	public static void ReflectClassAndMethod(String method,String classname,String classname1){
		try {  
            Class<?> cls = Class.forName(classname);  
            System.out.println(cls.getName());  
            //获取所有public方法函数  
            for (int i = 0; i < cls.getDeclaredMethods().length; i++) {  
                //getModifiers获取方法的访问权限  
                //如果是public的是是1，public static 是1049，public final是17  
                //如果是private是2，private static是26,private final是18,private volatile 是66,private transient是130  
                //返回值：1、8、9、16、17、24、25、32、33、40、41、48、49、528...  
                //Modifier.toString返回对应字符串，如public、public static、private、public final  
                int temp = cls.getMethods()[i].getModifiers();  

                //getParameterTypes()获取方法参数类型字节码  
                @SuppressWarnings("rawtypes")
				Class[] paramclass = cls.getDeclaredMethods()[i].getParameterTypes();  
                StringBuffer sb = new StringBuffer();                 
                for (int j = 0; j < paramclass.length; j++) {  
                    sb.append(paramclass[j].getName() + " param" + j);  
                }                 
                System.out.println(new StringBuilder().append(Modifier.toString(temp)).append(" ").append(cls.getDeclaredMethods()[i].getName()).append("(").append(sb.toString()).append(")").toString());  
                System.out.println(cls.getDeclaredMethods()[i].getReturnType().toString());
            }  
            //反射获取字段  
            Field field = Class.forName(classname1).getField("SIMSLOT1");                 
            System.out.println(field.getType().getName());  
            //通过名称获取method对象  
            @SuppressWarnings("rawtypes")
			Class[] argTypes = new Class[]{Integer.class};  
            @SuppressWarnings("rawtypes")
			Method methodobj=cls.getDeclaredMethod(method, argTypes);  
            
            //method有返回值，要获取返回值的类型  
            Class<?> secondclass = methodobj.getReturnType();  
            String name=secondclass.getName();
            System.out.println(name);
        } catch (Exception e) {  
            e.printStackTrace();  
        }  	
	}

	/**
	 * SamSung获取短信中心号码
	 */
	public String getmServiceCenter(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("pref_key_manage_smsc_address", null);
	}
	
	/**
	 * SamSung S5 发送短信
	 */
	public void sendSamSungS5Message(int index ,Context context,Object[] object){
		try {
			String clsname = "android.telephony.MultiSimSmsManager";
			String methodname = "getDefault"; 
			Class<?> cls = Class.forName("android.telephony.SmsManager");
			@SuppressWarnings("rawtypes")
			Class[] paramtypes = { String.class, String.class,
		    		ArrayList.class, ArrayList.class, ArrayList.class, boolean.class,
		    		int.class, int.class, int.class, int.class };
		    Method method = cls.getDeclaredMethod("sendMultipartTextMessage", paramtypes);
		    // The method is looked up on SmsManager but invoked on the object from
		    // MultiSimSmsManager.getDefault(index); if that object is null, invoke throws and the
		    // catch logs it.
		    method.invoke(getSamSungSmsMessage(clsname, methodname, index) , object);
		} catch (Exception e) {
			Log.e("MultiSmsManager", "SamSung", e);
		}
		}
	/**
	 * SamSung Note3 分标准版 和 电信版 发送短信  single single_reflect
	 */
	public void sendSamSungNote3Message(int index ,Context context,Object[] object) {
		try {
			String clsname = "android.telephony.MultiSimSmsManager";
			String methodname = "getDefault";
			Class<?> cls = Class.forName("android.telephony.SmsManager");
			if(index == 0){
				@SuppressWarnings("rawtypes")
				Class[] paramtypes = { String.class, String.class,
			    		ArrayList.class, ArrayList.class, ArrayList.class, boolean.class,
			    		int.class, int.class, int.class, int.class };
			    Method method = cls.getDeclaredMethod("sendMultipartTextMessage", paramtypes);
			    method.invoke(getSamSungSmsMessage(clsname, methodname, index) , object);
			}else{
				if(index == 1){
					try {
						@SuppressWarnings("rawtypes")
						Class[] paramtypes = { String.class, String.class,
					    		ArrayList.class, ArrayList.class, ArrayList.class, boolean.class,
					    		int.class, int.class, int.class, int.class };
					    Method method = cls.getDeclaredMethod("sendMultipartTextMessage", paramtypes);
					    method.invoke(getSamSungSmsMessage(clsname, methodname, index) , object);
					} catch (Exception e) {
						// object needs at least ten entries; the copy keeps the first ten and
						// appends false for the extra boolean parameter.
						Object[] object2 = {
				                object[0], object[1], object[2], object[3], object[4],object[5], object[6], object[7], object[8], object[9], false
				        };
						@SuppressWarnings("rawtypes")
						Class[] paramtypes = { String.class, String.class,
					    		ArrayList.class, ArrayList.class, ArrayList.class, boolean.class,
					    		int.class, int.class, int.class, int.class, boolean.class};
					    Method method = cls.getDeclaredMethod("sendMultipartTextMessage", paramtypes);
					    method.invoke(getSamSungSmsMessage(clsname, methodname, index) , object2);
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Log.e("MultiSmsManager", "SamSung", e);
		}
	}
	
	/**
	 * SamSung 通过反射调用静态方法获取短信管理对象
	 */
	public Object getSamSungSmsMessage(String ClassName ,String MethodName,int SubID){
		Object SmsMessage = null;
		try {
			Class<?> cls1 = Class.forName(ClassName);
			Method method1 = cls1.getDeclaredMethod(MethodName, int.class);
			SmsMessage = method1.invoke(cls1,SubID);
		} catch (Exception e) {
			Log.e("MultiSmsManager", "SamSung", e);
		}
		return SmsMessage;
		
	}

	
	
	/**
	 * 发送短信方法
	 * 
	 * @param params
	 */
	public void P7MultiSendMessage(Object[] params) {
		try {
			Class<?> cls = Class.forName(HUAWEI);
			@SuppressWarnings({ "rawtypes" })
			Class[] objectcls = { String.class ,String.class,String.class, PendingIntent.class ,PendingIntent.class , int.class};
			Method method = cls.getDeclaredMethod("sendTextMessage", objectcls);
			method.invoke(getP7Manager(), params);
		} catch (Exception e) {
			Log.e("MultiSmsManager", "P7", e);
		}
	
		
	}


	/**
	 * 拨打电话
	 * 
	 * @param subId
	 * @param phonenumber
	 * @param context
	 */
	
	@SuppressWarnings("static-access")
	public void P7CallPhone(int subId, String phonenumber,Context context) {
		Uri uri=Uri.parse("tel:"+phonenumber);
		Intent intent=new Intent(Intent.ACTION_CALL, uri);
		intent.putExtra("subscription", subId);
		context.startActivity(intent);
	}

	/**
	 * 获取SMS管理类MSimSmsManager的对象
	 * 
	 * @return
	 */
	public Object getP7Manager(){
		 try {
			// Clearing the field first means a failed lookup returns null rather than the previous
			// manager.
			if (null != smsmanager) {
				smsmanager = null;
			}
			Class<?> cls = Class.forName(HUAWEI);
			Method method = cls.getDeclaredMethod("getDefault");
			smsmanager = method.invoke(cls);
			return smsmanager;
		} catch (Exception e) {
			Log.e("MultiSmsManager", "P7", e);
		}
		return smsmanager;
	}
	
	
}
