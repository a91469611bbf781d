/*
 * Shares a fixed text through a system chooser. It offers only the plain-text send targets whose
 * package name contains an entry of the share_package array. It can also list every plain-text
 * send target as maps keyed by the three public constants. Both methods use the context given to
 * the constructor, and shareApp nulls it when it ends. Call getShareList before shareApp, and
 * share only once per instance.
 */
package com.dorvonor.numberportable.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;

import com.dorvonor.numberportable.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareClass {

	/**
	 * After shareApp this is null, so a second shareApp only logs its message and getShareList
	 * throws a NullPointerException.
	 */
	Context context = null;
	
	public ShareClass(Context cx)
	{
		context = cx;
	}
	
	public static String APP_PACKAGENAME = "packageName";  //包名
	public static String APP_CLASSNAME = "className";  	   //类名
	public static String SHARE_CONTENT = "shareContent";   //分享内容
	
    public void shareApp(){   

    	try{
    	
    		String contentDetails = context.getResources().getString(R.string.shareDetail);
    		context.getResources().getString(R.string.shareBrief);
          	context.getResources().getString(R.string.shareURL);
          	String[] BLACK_LIST = context.getResources().getStringArray(R.array.share_package);

          	Intent it = new Intent(Intent.ACTION_SEND);
          	it.setType("text/plain");
          	
          	// Empty when no installed activity accepts a plain-text ACTION_SEND; then nothing is
          	// shown and the context is still cleared.
          	List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(it, 0);

          	if(!resInfo.isEmpty()){
          		List<Intent> targetedShareIntents = new ArrayList<Intent>();
          		for(ResolveInfo info : resInfo){
          			Intent targeted = new Intent(Intent.ACTION_SEND);
          			targeted.setType("text/plain");
          			ActivityInfo activityInfo = info.activityInfo;

          			// A substring match: a package is kept when any array entry occurs in its
          			// name. A package matching two entries adds the same intent object twice.
          			for (int i = 0; i < BLACK_LIST.length; i++) {
          				if (activityInfo.packageName.contains(BLACK_LIST[i])) {
          					targeted.putExtra(Intent.EXTRA_TEXT, contentDetails);
        					
          					targeted.setPackage(activityInfo.packageName);
          					targeted.setClassName(activityInfo.packageName, activityInfo.name);
          					
        					targetedShareIntents.add(targeted);
          	            }
          	        }
          			
          			//调试代码 将分享列表打印出来 
					Log.e("star", "---- " + activityInfo.packageName); 
          		}

				// The first kept intent becomes the chooser's main target and the rest are passed
				// as EXTRA_INITIAL_INTENTS. With no kept intent, remove(0) throws
				// IndexOutOfBoundsException, and the catch below only logs.
				Intent chooserIntent= Intent.createChooser(
          				targetedShareIntents.remove(0), "分享"); 
          		if(chooserIntent != null){
          			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,targetedShareIntents.toArray(new Parcelable[]{}));
          			context.startActivity(chooserIntent);
          		}
          	}
		}catch(Exception e){
			Log.e("dht", "---Can't find share component to share");
		}finally{
			context = null;
		}
    }
    
    /**
     * 获取要分享到应用的列表
     * */
    public List<HashMap<String, String>> getShareList(){

        List<HashMap<String, String>> appList = new ArrayList<HashMap<String, String>>();

        Intent it = new Intent(Intent.ACTION_SEND);
    	it.setType("text/plain");
    	
    	List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(it, 0);

    	if(!resInfo.isEmpty()){
    		for(ResolveInfo resolveInfo : resInfo){
    				HashMap<String, String> hm = new HashMap<String, String>();
    				ActivityInfo activityInfo = resolveInfo.activityInfo;
    				String packageName = activityInfo.packageName;
    				String className = activityInfo.name;
    				// Every resolved activity gets its own map holding its package, its activity
    				// class and a fixed share text.
    				hm.put(APP_PACKAGENAME, activityInfo.packageName);
    				hm.put(APP_CLASSNAME, activityInfo.name);
    				hm.put(SHARE_CONTENT, "share。。。。");
    				appList.add(hm);
    		}
    	}
    	else {
    		// Returns null rather than an empty list when no activity handles plain-text sends, so
    		// callers must test for null.
    		return  null;
    	}
    	
    	return  appList;
    
    }  
    	
}
