package com.dorvonor.numberportable.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import com.dorvonor.numberportable.bean.CallBean;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.utils.ContactMatchingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Ranks contacts against a typed query into tiers: fullMatch, fullNameMatch, apartMatch (partial
 * name matches), then numMatch. The tier lists are per instance, but existNumberMap is static and
 * shared by every instance.
 */
public class CallProvider {
	private Context context;
	public static Map<String, String> existNumberMap = new HashMap<String, String>();
	public static final String[] PROJECTION = new String[] {"_id", "photo_id"};
	/**
	 * Both scan loops check this flag on every row or item, so setting it false elsewhere stops a
	 * search early and returns what was collected so far. setContinueToFalse stores whatever value
	 * it is given.
	 */
	public boolean ifContinue = true;
	private int version_sdk = 0;

	public CallProvider(Context context) {
		this.context = context;
        ifContinue = true;
		// version_sdk stays 0 when Global.VERSION_SDK is null or empty. A non-numeric value makes
		// parseInt throw.
		if (Global.VERSION_SDK != null && !"".equals(Global.VERSION_SDK)) {
			version_sdk = Integer.parseInt(Global.VERSION_SDK);
		}
	}
	
	public void setContinueToFalse(boolean ifContinue) {
		this.ifContinue = ifContinue;
	}
	
	ArrayList<CallBean> fullMatch = new ArrayList<CallBean>();
	ArrayList<CallBean> fullNameMatch = new ArrayList<CallBean>();
	ArrayList<CallBean> numMatch = new ArrayList<CallBean>();
	ArrayList<CallBean> apartMatch = new ArrayList<CallBean>();
	/**
	 * The outer key is the matched-name length, the inner key is the full name length, for example
	 * strName "li ming" gives 6 in the cursor scan. addMaps reads the outer keys in descending
	 * order and the inner keys in ascending order.
	 */
	Map<Integer, Map<Integer, ArrayList<CallBean>>> maps = new HashMap<Integer, Map<Integer, ArrayList<CallBean>>>();

	public ArrayList<CallBean> queryCallAndContactByNumber(String number,
			ArrayList<CallBean> preList) {
		ArrayList<CallBean> arr = new ArrayList<CallBean>();
		CallBean callBean = null;
		// All shared state is reset before the preList branch, because getResultFromPre appends
		// into these same lists.
		existNumberMap.clear();
		Log.e("begin2", number+"--"+ifContinue);
		fullMatch.clear();
		fullNameMatch.clear();
		apartMatch.clear();
		numMatch.clear();
		maps.clear();
		
		// A non-empty preList is filtered in place of the contacts cursor.
		if(preList.size() >0){
		return	getResultFromPre(number,preList);
		}
		
		int temp_contactId = -1;
        if (ContactGroupProvider.contactsTableMatrixCursor != null) {
            Cursor cur = ContactGroupProvider.contactsTableMatrixCursor;
            // The shared cursor is rewound so that every search starts from the first row.
            boolean hasRow = cur.moveToFirst();

            while (ifContinue && hasRow) {
				// Cursor columns used: 1 is the contact id, 2 is the name, 5 is the number.
				StringBuffer temp_callName = new StringBuffer(cur.getString(2));
				StringBuffer temp_callNumber = new StringBuffer(cur.getString(5));
				callBean = new CallBean();
				
				temp_contactId = cur.getInt(1);
				
				StringBuffer name = temp_callName;
				boolean isMatched = false;
				HashMap<String, Object> strMap = ContactMatchingUtil.isMatch(number, temp_callName.toString());
				
				// A missing "isMatched" entry counts as no match.
				isMatched = strMap.get("isMatched")==null?false:(Boolean)strMap.get("isMatched");
				String strName = (String)strMap.get("strName");
				
				// Only the number branch records numbers in existNumberMap. So a number already
				// added by a number match is skipped by both branches, but name-matched numbers
				// are not recorded.
				if(isMatched && existNumberMap.get(temp_callNumber.toString()) == null){
                    // 把全车全拼的联系人放在List的顶部
					callBean.contactId = temp_contactId;
					callBean.name = name == null?temp_callNumber.toString():name.toString();
					callBean.number = temp_callNumber.toString();
					callBean.callType = 0;
					callBean.searchName = strName;
					if(strName.equals(name.toString())){
						// When the whole name matched, the row goes to fullMatch only if the query
						// length equals strName's length, for example 3 and 3. Otherwise it goes
						// to fullNameMatch.
						if(number.length() == strName.length()){
							fullMatch.add(callBean);
						}else{
							fullNameMatch.add(callBean);
						}
					}else{
						// Spaces are removed before the matched part is measured. delta is the
						// full name length, not a difference.
						Integer s_len = strName.replace(" ", "").length();
						Integer delta = name.toString().length();
						if(maps.get(s_len) != null){
							if(maps.get(s_len).get(delta) != null){
								maps.get(s_len).get(delta).add(callBean);
							}else{
								ArrayList<CallBean> list = new ArrayList<CallBean>();
								list.add(callBean);
								maps.get(s_len).put(delta, list);
							}
						}else{
							Map<Integer, ArrayList<CallBean>> map = new HashMap<Integer, ArrayList<CallBean>>();
							ArrayList<CallBean> list = new ArrayList<CallBean>();
							list.add(callBean);
							map.put(delta, list);
							maps.put(s_len, map);
						}
					}
					
				}else if(temp_callNumber.toString().contains(number) && existNumberMap.get(temp_callNumber.toString()) == null){
				    // 把电话号中有拨打的号码的联系人放在List的尾部
                    // 通讯录的号码包含拨打的号码
					callBean.contactId = temp_contactId;
					callBean.name = name == null?temp_callNumber.toString():name.toString();
					callBean.number = temp_callNumber.toString();
					callBean.callType = 0;
					numMatch.add(callBean);
					existNumberMap.put(temp_callNumber.toString(), number);
				}
				
				temp_callName.delete(0, temp_callName.length());
				temp_callNumber.delete(0, temp_callNumber.length());
                if (!cur.moveToNext()) {
                    break;
                }
            }
            cur.close();
        }
		
		arr.addAll(fullMatch);
		arr.addAll(fullNameMatch);
		// addMaps is what fills apartMatch, so it has to run before apartMatch is appended.
		addMaps();
		arr.addAll(apartMatch);
		arr.addAll(numMatch);
		Log.e("end2", "+++++++++");
		return arr;
	}
	
	/**
	 * Appends the grouped partial matches to apartMatch, longer matched parts first. With one key
	 * or none, the sort is skipped.
	 */
	private void addMaps(){
		if(maps.size()>1){
			ArrayList<Integer> list = new ArrayList<Integer>();
			for(Integer k:maps.keySet()){
				list.add(k);
			}
			
			Integer min;
			for(int i = 0;i < list.size();i++){
				for(int j = i+1;j<list.size();j++){
					Integer value = list.get(i);
					min = list.get(j);
					// The swap happens when the earlier key is smaller, so the list ends up
					// descending, for example [3,5,4] becomes [5,4,3].
					if(value < min){
						int temp = list.get(i);
						list.set(i, min);
						list.set(j, temp);
					}
				}
			}
			
			for(Integer i:list){
				orderMap(maps.get(i));
			}
		}else{
			for(Integer i:maps.keySet()){
				orderMap(maps.get(i));
			}
		}
	}
	
	/**
	 * Appends the groups to apartMatch in ascending name length, for example [7,4] becomes [4,7],
	 * so shorter names come first. apartMatch is never cleared here.
	 */
	public void orderMap(Map<Integer,ArrayList<CallBean>> map){
		if(map.size()>1){
			ArrayList<Integer> list = new ArrayList<Integer>();
			for(Integer k:map.keySet()){
				list.add(k);
			}
			
			Integer min;
			for(int i = 0;i < list.size();i++){
				for(int j = i+1;j<list.size();j++){
					Integer value = list.get(i);
					min = list.get(j);
					if(value > min){
						int temp = list.get(i);
						list.set(i, min);
						list.set(j, temp);
					}
				}
			}
			
			for(Integer i:list){
				apartMatch.addAll(map.get(i));
			}
		}else if(map.size() == 1){
			for(Integer i:map.keySet()){
				apartMatch.addAll(map.get(i));
			}
		}
	}
	
	/**
	 * Uses the same tiering as the cursor scan, but over preList. It relies on the caller having
	 * cleared the tier lists and existNumberMap beforehand.
	 */
	public ArrayList<CallBean> getResultFromPre(String number,ArrayList<CallBean> preList){
		ArrayList<CallBean> arr = new ArrayList<CallBean>();
		CallBean callBean = null;
        
		int temp_contactId = -1;
		for (CallBean bean : preList) {
			if(!ifContinue){
				break;
			}
			StringBuffer temp_callName = new StringBuffer(bean.name);
			StringBuffer temp_callNumber = new StringBuffer(bean.number);
			callBean = new CallBean();
			
			temp_contactId = bean.contactId;
			
			StringBuffer name = temp_callName;
			boolean isMatched = false;
			HashMap<String, Object> strMap = ContactMatchingUtil.isMatch(number, temp_callName.toString());
			
			isMatched = (Boolean)strMap.get("isMatched");
			String strName = (String)strMap.get("strName");
			
			if(isMatched && existNumberMap.get(temp_callNumber.toString()) == null){
                // 把全车全拼的联系人放在List的顶部
				callBean.contactId = temp_contactId;
				callBean.name = name == null?temp_callNumber.toString():name.toString();
				callBean.number = temp_callNumber.toString();
				callBean.callType = 0;
				callBean.searchName = strName;

				
				if(strName.equals(name.toString())){
					if(number.length() == strName.length()){
						fullMatch.add(callBean);
					}else{
						fullNameMatch.add(callBean);
					}
				}else{
					// Here the key counts spaces, unlike the cursor scan.
					Integer s_len = strName.length();
					Integer delta = name.toString().length();
					if(maps.get(s_len) != null){
						if(maps.get(s_len).get(delta) != null){
							maps.get(s_len).get(delta).add(callBean);
						}else{
							ArrayList<CallBean> list = new ArrayList<CallBean>();
							list.add(callBean);
							maps.get(s_len).put(delta, list);
						}
					}else{
						Map<Integer, ArrayList<CallBean>> map = new HashMap<Integer, ArrayList<CallBean>>();
						ArrayList<CallBean> list = new ArrayList<CallBean>();
						list.add(callBean);
						map.put(delta, list);
						maps.put(s_len, map);
					}
				}
				
			}else if(temp_callNumber.toString().contains(number) && existNumberMap.get(temp_callNumber.toString()) == null){
                // 把电话号中有拨打的号码的联系人放在List的尾部
				callBean.contactId = temp_contactId;
				callBean.name = name == null?temp_callNumber.toString():name.toString();
				callBean.number = temp_callNumber.toString();
				callBean.callType = 0;
				numMatch.add(callBean);
				existNumberMap.put(temp_callNumber.toString(), number);
			}
			
			temp_callName.delete(0, temp_callName.length());
			temp_callNumber.delete(0, temp_callNumber.length());
		}
		
		arr.addAll(fullMatch);
		arr.addAll(fullNameMatch);
		addMaps();
		arr.addAll(apartMatch);
		arr.addAll(numMatch);
		
		return arr;
	}
	
	public void changeCursor(Cursor cursor) {
	}

	/**
	 * MISSED_TYPE counts rows with type 3. Any other value counts rows with type below 3, meaning
	 * incoming and outgoing calls. Only exact number matches count. Returns 0 when the query
	 * yields no cursor.
	 */
	public static int getCallCountByNumberAndType(Context context,
			String number, int type) {
		int result = 0;
		StringBuffer selection = new StringBuffer("number=? and ");
		if (type == CallLog.Calls.MISSED_TYPE) {
			selection.append("type=3");
		} else {
			selection.append("type<3");
		}
		String[] projection = new String[] { CallLog.Calls._ID };

		Cursor cursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, projection, selection.toString(),
				new String[] { number }, "date DESC");
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}
}
