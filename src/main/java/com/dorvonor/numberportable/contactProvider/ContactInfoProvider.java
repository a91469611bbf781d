/*
 * Loads the device's phone-number rows from the Android contacts provider into a static
 * MatrixCursor cache, ordered by each name's first pinyin letter, and builds filtered views,
 * search results and group counts from that cache. queryAllInContactsTable and
 * queryAllInContactsTableForLogin fill the cache and GlobalData.contactsIdNumberMap, and
 * refreshContact clears both so the next query reloads them. The filtering methods return maps
 * keyed "cursor", "searchCursor", "headCharList" and "curCount". Group helpers read either the
 * system contact groups or the vice-number list from NumberNameProvider. Static helpers turn
 * contact ids into raw contact ids and delete raw contacts.
 */
package com.dorvonor.numberportable.contactProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.dorvonor.numberportable.Adapter.AdapterFuhaoListAdapter;
import com.dorvonor.numberportable.bean.SelectContact;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.LoadImageUtil;
import com.dorvonor.numberportable.util.SettingUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cursor-building methods are synchronized on the instance, but the cache fields are static,
 * so two instances of this class do not block each other while reading or replacing the cache.
 */
public class ContactInfoProvider {
	/**
	 * Shared contact cache with columns _id, contact_id, display_name, sort_key, spy, data1,
	 * photo_id, num_pinyin and pinyin_header, where _id and contact_id both hold the contact id.
	 * Null means nothing is loaded yet; an empty non-null cursor means the last load found no
	 * contacts.
	 */
	public static MatrixCursor contactsTableMatrixCursor = null;
	public static int allContact = 0;
	/**
	 * Set to true when the provider query returns null or no rows, and reset to false on each load
	 * that finds rows.
	 */
	public static boolean isNoneContact = false;
	/**
	 * Sets the cache to null so the next queryAllInContactsTable call queries the provider again,
	 * and also clears the image map and the number-to-contact map that were built together with
	 * the cache.
	 */
	public static void refreshContact()
	{
		contactsTableMatrixCursor = null;
		LoadImageUtil.clearMap();
		GlobalData.contactsIdNumberMap.clear();
	}
	
	/**
	 * Copies rows from mCursor, or from the cache when mCursor is null or empty, into an
	 * eight-column display cursor. A row is dropped when its id and name equal those of the last
	 * row that had both, so one contact with several adjacent numbers is shown once. The
	 * "searchCursor" entry returns the source cursor itself, without that deduplication.
	 */
	public synchronized Map<String, Object> queryContactForSee(Context context, Cursor mCursor){
		int curCount = 0;
		List<String> headCharList = new ArrayList<String>();
		Map<String, Object> contain = new HashMap<String, Object>();
		
		MatrixCursor	matrixCursor = new MatrixCursor(new String[]{
				Phone._ID, //0
				CommonDataKinds.Phone.CONTACT_ID, //1
				CommonDataKinds.Phone.DISPLAY_NAME, //2
				"sort_key", //3
				"spy", //4 #
				CommonDataKinds.Phone.NUMBER, //5
				CommonDataKinds.Phone.PHOTO_ID, //6
				"position" //7
				});
		// A null argument falls back to the cache, loading it from the provider first if needed.
		if((mCursor==null)){
			queryAllInContactsTable(context);
			mCursor = contactsTableMatrixCursor;
		}
		
		// An empty argument is replaced the same way. moveToFirst also serves as the non-empty
		// test here.
		if(!(mCursor.moveToFirst())){
			queryAllInContactsTable(context);
			mCursor = contactsTableMatrixCursor;
		}
		
		String contactID = "";
		String contactName = "";
		for (int i = 0; i < mCursor.getCount(); i++) {
			mCursor.moveToPosition(i);
			String tempID = mCursor.getString(mCursor.getColumnIndex("_id"));
			String tempName = mCursor.getString(mCursor.getColumnIndex("display_name"));
			// Rows with an empty id or name are never treated as duplicates and leave the tracked
			// id and name unchanged.
			if(!TextUtils.isEmpty(tempID) && !TextUtils.isEmpty(tempName))
			{
				// Only adjacent rows are compared. For example, rows (5,"Li"), (5,"Li"),
				// (7,"Wang") give two output rows and curCount 2, while (5,"Li"), (7,"Wang"),
				// (5,"Li") give three.
				if(contactID.equals(tempID) && contactName.equals(tempName))
				{
					continue;
				}
				contactID = tempID;
				contactName = tempName;
			}
			curCount = curCount + 1;
			String id = mCursor.getString(mCursor.getColumnIndex("_id"));
			String name = mCursor.getString(mCursor.getColumnIndex("display_name"));
			String sortkey = mCursor.getString(mCursor.getColumnIndex("sort_key"));
			String spy = mCursor.getString(mCursor.getColumnIndex("spy"));
			String headChar = "";
			if (sortkey != null && sortkey.length() > 0) {
				// The section letter is the first character of sort_key, upper-cased. In the
				// cache, sort_key holds the pinyin that sort writes there, so "zhang san" gives
				// "Z". An empty or null key gives "".
				headChar = sortkey.substring(0, 1).toUpperCase();
			}
			// data1 is the column name behind Phone.NUMBER, the same name the cache uses.
			String number = mCursor.getString(mCursor.getColumnIndex("data1"));
			
			//开关开启时，以下三个号码前缀替换为12583
			if(GuideProvider.getIsDHTTOYKDH(context)){
				if (number.startsWith("1255995")) {
					number = number.replaceAll("1255995", "12583");
				}
	
				if (number.startsWith("0201255995")) {
					number = number.replaceAll("0201255995", "12583");
				}
				
				if(number.startsWith("10658368")){
					number = number.replaceAll("10658368", "12583");
				}
			}
			
			int photoid = mCursor.getInt(mCursor.getColumnIndex("photo_id"));
			//"_id","contact_id","display_name","sort_key","spy","data1","photo_id","position"
			matrixCursor.addRow(new Object[]{id,id,name,sortkey,spy,number,photoid,"-1"});
			// headCharList grows in step with matrixCursor, so index n of the list labels row n of
			// the cursor.
			headCharList.add(headChar);
		}
		contain.put("cursor", matrixCursor);
		//点击搜索按扭后，上面出现的通讯录原始数据
		contain.put("searchCursor", mCursor);
		contain.put("headCharList", headCharList);
		// curCount equals the number of rows in "cursor".
		contain.put("curCount", curCount);
		return contain;
	}
	
	/**
	 * The 26 upper-case Latin letters that getAlpha accepts as section headers.
	 */
	String[] ZIMU = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	
	/**
	 * Returns str upper-cased when it is exactly one of A to Z, and "#" otherwise. For example "b"
	 * gives "B", while "ab" or "1" gives "#". str must be non-null.
	 */
	public String getAlpha(String str) {
		String head = "#";
		str = str.toUpperCase();
		for (String h : ZIMU) {
			if (h.equals(str)) {
				return h;
			}
		}
		return head;
	}
	
	/**
	 * Keeps cached rows whose id is not listed in contactIDs, written as ",id1,id2," the way
	 * GetContactIDsByIDS returns it, or as ",id1,id2" (a comma is appended, so each id is matched
	 * between two commas). "searchCursor" keeps every kept row, while "cursor" and
	 * "headCharList" keep one row per run of equal ids.
	 */
	public synchronized Map<String, Object> queryContactByContactIDsNotIn(Context context,String contactIDs){
		int curCount = 0;
		List<String> headCharList = new ArrayList<String>();
		Map<String, Object> contain = new HashMap<String, Object>();
		// Starts from the static cache and reloads it below when it is null or empty.
		Cursor	mCursor = contactsTableMatrixCursor;
		
		MatrixCursor seeCursor = new MatrixCursor(new String[]{
				Phone._ID, //0
				CommonDataKinds.Phone.CONTACT_ID, //1
				CommonDataKinds.Phone.DISPLAY_NAME, //2
				"sort_key", //3
				"spy", //4 #
				CommonDataKinds.Phone.NUMBER, //5
				CommonDataKinds.Phone.PHOTO_ID, //6
				"position" //7
				});
		MatrixCursor searchCursor = new MatrixCursor(new String[]{
				Phone._ID, //0
				CommonDataKinds.Phone.CONTACT_ID, //1
				CommonDataKinds.Phone.DISPLAY_NAME, //2
				"sort_key", //3
				"spy", //4 #
				CommonDataKinds.Phone.NUMBER, //5
				CommonDataKinds.Phone.PHOTO_ID, //6
				"position" //7
				});
		if((mCursor==null)||!(mCursor.moveToFirst())){
			queryAllInContactsTable(context);
			mCursor = contactsTableMatrixCursor;
		}
		
		// If there are still no rows, the map is returned without a "curCount" entry, so callers
		// get null for that key.
		if(mCursor==null || mCursor.getCount() == 0){
			contain.put("cursor", seeCursor);
			contain.put("searchCursor", searchCursor);
			contain.put("headCharList", headCharList);
			return contain;
		}
		
		int count = mCursor.getCount();
			
		String contactID = "";
		for (int i = 0; i < count; i++) {
			mCursor.moveToPosition(i);
			String id = mCursor.getString(mCursor.getColumnIndex("_id"));
			String name = mCursor.getString(mCursor.getColumnIndex("display_name"));
			String sortkey = mCursor.getString(mCursor.getColumnIndex("sort_key"));
			String spy = mCursor.getString(mCursor.getColumnIndex("spy"));
			String number = mCursor.getString(mCursor.getColumnIndex("data1"));
			int photoid = mCursor.getInt(mCursor.getColumnIndex("photo_id"));
			// The id is wrapped in commas so that a partial match cannot exclude it. With
			// contactIDs ",3,12," the test string is ",3,12,,". Id "12" finds ",12," and is
			// excluded, while id "1" does not find ",1," and is kept.
			if(!(contactIDs + ",").contains("," + id + ",")){
//				"_id","contact_id","display_name","sort_key","spy","data1","photo_id","position"
				searchCursor.addRow(new Object[]{ id, id,
					name, sortkey, spy, number,
					photoid,"-1"});
				
				// A row repeating the previous kept id goes only to searchCursor. The first row of
				// each run adds a row to seeCursor and a header letter, and increases curCount.
				if (id.equals(contactID)) {
					contactID = id;
				}else{
					curCount = curCount + 1;
					String headChar = "";
					if (sortkey != null && sortkey.length() > 0) {
						headChar = sortkey.substring(0, 1).toUpperCase();
					}
					contactID = id;
					seeCursor.addRow(new Object[]{ id, id,
							name, sortkey, spy, number,
							photoid,"-1"});
					headCharList.add(headChar);
				}
			}
			
		}

		contain.put("cursor", seeCursor);
		contain.put("searchCursor", searchCursor);
		contain.put("headCharList", headCharList);
		contain.put("curCount", curCount);
		return contain;
	}
	
	/**
	 * The inverse of queryContactByContactIDsNotIn: keeps the cached rows whose id appears in
	 * contactIDs. contactIDs is expected to start with a comma, as in ",3,12" or the ",3,12," form
	 * from GetContactIDsByIDS.
	 */
	public synchronized Map<String, Object> queryContactByContactIDs(Context context,String contactIDs){
		// The appended comma closes the last id, so ",3,12" becomes ",3,12," and ",12," can match.
		// A string that already ends in a comma gets a doubled comma, which changes no match.
		contactIDs = contactIDs + ",";
		int curCount = 0;
		
		List<String> headCharList = new ArrayList<String>();
		Map<String, Object> contain = new HashMap<String, Object>();
		Cursor	mCursor = contactsTableMatrixCursor;
		
		MatrixCursor seeCursor = new MatrixCursor(new String[]{
				Phone._ID, //0
				CommonDataKinds.Phone.CONTACT_ID, //1
				CommonDataKinds.Phone.DISPLAY_NAME, //2
				"sort_key", //3
				"spy", //4 #
				CommonDataKinds.Phone.NUMBER, //5
				CommonDataKinds.Phone.PHOTO_ID, //6
				"position" //7
				});
		MatrixCursor searchCursor = new MatrixCursor(new String[]{
				Phone._ID, //0
				CommonDataKinds.Phone.CONTACT_ID, //1
				CommonDataKinds.Phone.DISPLAY_NAME, //2
				"sort_key", //3
				"spy", //4 #
				CommonDataKinds.Phone.NUMBER, //5
				CommonDataKinds.Phone.PHOTO_ID, //6
				"position" //7
				});
		// Unlike the NotIn variant, only a null cache triggers a reload. An empty cache falls
		// through to the empty result below.
		if(mCursor==null){
			queryAllInContactsTable(context);
			mCursor = contactsTableMatrixCursor;
		}
		
		// As in the NotIn variant, the empty result has no "curCount" entry.
		if(mCursor==null || mCursor.getCount() == 0){
			contain.put("cursor", seeCursor);
			contain.put("searchCursor", searchCursor);
			contain.put("headCharList", headCharList);
			return contain;
		}
		
		int count = mCursor.getCount();
			
		String contactID = "";
		for (int i = 0; i < count; i++) {
			mCursor.moveToPosition(i);
			String id = mCursor.getString(mCursor.getColumnIndex("_id"));
			String name = mCursor.getString(mCursor.getColumnIndex("display_name"));
			String sortkey = mCursor.getString(mCursor.getColumnIndex("sort_key"));
			String spy = mCursor.getString(mCursor.getColumnIndex("spy"));
			String number = mCursor.getString(mCursor.getColumnIndex("data1"));
			int photoid = mCursor.getInt(mCursor.getColumnIndex("photo_id"));
			// Example: with contactIDs ",3,12," the id "3" finds ",3," and is kept, while "13" is
			// not kept.
			if(contactIDs.contains("," + id + ",")){
				searchCursor.addRow(new Object[]{ id, id,
					name, sortkey, spy, number,
					photoid,"-1"});
				
				// Repeated adjacent ids are added only to searchCursor, so seeCursor, headCharList
				// and curCount count each contact once per run.
				if (id.equals(contactID)) {
					contactID = id;
				}else{
					curCount = curCount + 1;
					String headChar = "";
					if (sortkey != null && sortkey.length() > 0) {
						headChar = sortkey.substring(0, 1).toUpperCase();
					}
					seeCursor.addRow(new Object[]{ id, id,
							name, sortkey, spy, number,
							photoid,"-1"});
					headCharList.add(headChar);
					contactID = id;
				}
			}
			
		}

		contain.put("cursor", seeCursor);
		contain.put("searchCursor", searchCursor);
		contain.put("headCharList", headCharList);
		contain.put("curCount", curCount);
		return contain;
	}
	
	/**
	 * Returns the cache when it already has rows. Otherwise it queries every phone row, turns each
	 * name into pinyin, sorts the rows with sort, and stores the result as the new cache and the
	 * new GlobalData.contactsIdNumberMap. When the provider has no rows, the returned map is empty
	 * and has no "cursor" key.
	 */
	public synchronized Map<String, Object> queryAllInContactsTable(Context context) {
		Map<String, Object> contain = new HashMap<String, Object>();
		HashMap<String, Object[]> contactsIdNumberMap = new HashMap<String, Object[]>();
		// moveToFirst doubles as the non-empty test and also moves a reused cache back to its
		// first row.
		if(contactsTableMatrixCursor != null && contactsTableMatrixCursor.moveToFirst())
		{
			contain.put("cursor", contactsTableMatrixCursor);
		}else{
			//重新查询数据库
			contactsTableMatrixCursor = new MatrixCursor(new String[]{
			"_id", 
			"contact_id", 
			"display_name", 
			"sort_key", 
			"spy", 
			"data1",
			"photo_id", 
			"num_pinyin",
			"pinyin_header",
			});
			// The provider order only sets the order within each first letter, because sort later
			// reorders the rows by initial with a stable sort.
			String sortOrder = "display_name COLLATE LOCALIZED ASC" ;
			String[] project = { 
					CommonDataKinds.Phone.CONTACT_ID, //0
					CommonDataKinds.Phone.DISPLAY_NAME, //1
					CommonDataKinds.Phone.NUMBER, //2
					CommonDataKinds.Phone.PHOTO_ID,//3
					"sort_key",//4
					};
			Cursor mCursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					project, null, null, sortOrder);
			
			if (mCursor == null || mCursor.getCount() == 0) {
				isNoneContact = true;
				contain = new HashMap<String, Object>();
			}else{
				isNoneContact = false;
				ArrayList<ContactBean> sortList = new ArrayList<ContactBean>();
				
				for (int i = 0; i < mCursor.getCount(); i++) {
					mCursor.moveToPosition(i);
					
					//创建ContactBean对象
					ContactBean contactBean = new ContactBean();
					
					//获取id
					String id = mCursor.getString(mCursor.getColumnIndex("contact_id"));
					contactBean.contactId = id;
					//获取姓名
					String name = mCursor.getString(mCursor.getColumnIndex("display_name"));
					contactBean.name = name;
					//获取photo_id
					int photoid = mCursor.getInt(mCursor.getColumnIndex("photo_id"));
					contactBean.photoId = photoid;
					//获取号码
					String number = mCursor.getString(mCursor.getColumnIndex("data1"));
					// The number stored in the cache and used as the map key is the value returned
					// by ContactUtil.getNumber, not the raw provider value.
					number = ContactUtil.getNumber(number);
					//获取拼音
					String pingyin = contactBean.chinese2pinyin(name);
					// Rows whose name gives no pinyin are skipped, so they appear neither in the
					// cache nor in the number map.
					if(pingyin == null || pingyin.length() < 1){
						continue;
					}
					
					//获取spy
					String spy = pingyin.substring(0, 1);
					contactBean.spy = spy;
					contactBean.pingyin = pingyin;
					contactBean.number = number;
					sortList.add(contactBean);
					// The map is keyed by number, so when two rows share a number the later row
					// replaces the earlier one.
					contactsIdNumberMap.put(number, new Object[]{ id, name, photoid, pingyin });
				}
				if(mCursor!=null && !mCursor.isClosed()){
					mCursor.close();
				}
				// The global map is replaced as a whole rather than merged, so numbers that are
				// gone from the provider also drop out.
				GlobalData.contactsIdNumberMap = contactsIdNumberMap;
				Cursor cursor = sort(sortList);
				contactsTableMatrixCursor = (MatrixCursor)cursor;
				contain.put("cursor", contactsTableMatrixCursor);
				// Called once, after the loop has finished every chinese2pinyin call.
				Hanzi2Duoyin.releaseMap();
			}
		}
		return contain;
	}
	
	/**
	 * Walks every phone row and passes each raw number and contact id to
	 * ContactUtil.updateContactNumberAndFuHaoRelation. It does not touch the cache or the number
	 * map, and unlike the query methods it is not synchronized.
	 */
	public void synchronizedContactInfo(Context context)
	{
		String sortOrder = "display_name COLLATE LOCALIZED ASC" ;
		String[] project = { 
				CommonDataKinds.Phone.CONTACT_ID, //0
				CommonDataKinds.Phone.DISPLAY_NAME, //1
				CommonDataKinds.Phone.NUMBER, //2
				CommonDataKinds.Phone.PHOTO_ID,//3
				"sort_key",//4
				};
		Cursor mCursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				project, null, null, sortOrder);
		if (mCursor == null || mCursor.getCount() == 0) {
		}else{
			FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(context);
			// The default data and vice-number list are loaded once, before the loop, and shared
			// by every row's update.
			HashMap<String, String> data = fuHaoDBContentResolver.getNumberDefaultData();
			ArrayList<ViceNumberInfo> viceNumbers = ViceNumberProvider.getViceNumbers(context, 1);
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				//获取id
				String id = mCursor.getString(mCursor.getColumnIndex("contact_id"));
				String number = mCursor.getString(mCursor.getColumnIndex("data1"));
				//更新联系人称谓关系信息
				ContactUtil.updateContactNumberAndFuHaoRelation(number,id,context,fuHaoDBContentResolver,data,viceNumbers);
			}
			if(mCursor!=null && !mCursor.isClosed()){
				mCursor.close();
			}
		}
	}
	
	/**
	 * Always re-queries the provider, even when the cache has rows. It also saves the default
	 * number data on first use and updates the contact-to-vice-number relation for each row, then
	 * builds the cache exactly as queryAllInContactsTable does.
	 */
	public synchronized Map<String, Object> queryAllInContactsTableForLogin(Context context) {
		Map<String, Object> contain = new HashMap<String, Object>();
		HashMap<String, Object[]> contactsIdNumberMap = new HashMap<String, Object[]>();
		//重新查询数据库
		contactsTableMatrixCursor = new MatrixCursor(new String[]{
		"_id", 
		"contact_id", 
		"display_name", 
		"sort_key", 
		"spy", 
		"data1",
		"photo_id", 
		"num_pinyin",
		"pinyin_header",
		});
		String sortOrder = "display_name COLLATE LOCALIZED ASC" ;
		String[] project = { 
				CommonDataKinds.Phone.CONTACT_ID, //0
				CommonDataKinds.Phone.DISPLAY_NAME, //1
				CommonDataKinds.Phone.NUMBER, //2
				CommonDataKinds.Phone.PHOTO_ID,//3
				"sort_key",//4
				};
		Cursor mCursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				project, null, null, sortOrder);
		
		if (mCursor == null || mCursor.getCount() == 0) {
			isNoneContact = true;
			contain = new HashMap<String, Object>();
		}else{
			isNoneContact = false;
			ArrayList<ContactBean> sortList = new ArrayList<ContactBean>();
			FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(context);
			HashMap<String, String> data = fuHaoDBContentResolver.getNumberDefaultData();
			// saveFile runs only when there is default data to store. saveFile itself writes only
			// once per install, based on a preference flag.
			if(data.size() > 0){
				saveFile(data, context);
			}
			ArrayList<ViceNumberInfo> viceNumbers = ViceNumberProvider.getViceNumbers(context, 1);
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				
				//创建ContactBean对象
				ContactBean contactBean = new ContactBean();
				
				//获取id
				String id = mCursor.getString(mCursor.getColumnIndex("contact_id"));
				contactBean.contactId = id;
				//获取姓名
				String name = mCursor.getString(mCursor.getColumnIndex("display_name"));
				contactBean.name = name;
				//获取photo_id
				int photoid = mCursor.getInt(mCursor.getColumnIndex("photo_id"));
				contactBean.photoId = photoid;
				//获取号码
				String number = mCursor.getString(mCursor.getColumnIndex("data1"));
				//更新联系人称谓关系信息
				ContactUtil.updateContactNumberAndFuHaoRelation(number,id,context,fuHaoDBContentResolver,data,viceNumbers);
				number = ContactUtil.getNumber(number);
				//获取拼音
				String pingyin = contactBean.chinese2pinyin(name);
				if(pingyin == null || pingyin.length() < 1){
					continue;
				}
				
				//获取spy
				String spy = pingyin.substring(0, 1);
				contactBean.spy = spy;
				contactBean.pingyin = pingyin;
				contactBean.number = number;
				sortList.add(contactBean);
				contactsIdNumberMap.put(number, new Object[]{ id, name, photoid, pingyin });
			}
			if(mCursor!=null && !mCursor.isClosed()){
				mCursor.close();
			}
			// Replaces the global number map and the cache in the same way as
			// queryAllInContactsTable.
			GlobalData.contactsIdNumberMap = contactsIdNumberMap;
			Cursor cursor = sort(sortList);
			contactsTableMatrixCursor = (MatrixCursor)cursor;
			contain.put("cursor", contactsTableMatrixCursor);
			Hanzi2Duoyin.releaseMap();
		}
		return contain;
	}
	
	/**
	 * 首次调用时将号码默认数据序列化保存到内部存储
	 */
    @SuppressWarnings("resource")
	private void saveFile(HashMap< String, String> data ,Context context){
    	// Preference file "info" stores the flag "isFirst", which defaults to true when it is
    	// absent.
    	SharedPreferences sm = context.getSharedPreferences("info", Context.MODE_PRIVATE);
    	isFirst = sm.getBoolean("isFirst", true);
    	FileOutputStream fos = null;
    	ObjectOutputStream objectOutput = null;
    	// The flag is cleared only after writeObject and flush succeed. A failed write leaves it
    	// true, so the next call tries again.
    	if(isFirst){
	    	try {
	    		// MODE_PRIVATE replaces any existing file in the app's internal storage rather
	    		// than appending to it.
	    		fos = context.openFileOutput("testobjectio.dat", Context.MODE_PRIVATE);
				objectOutput = new ObjectOutputStream(fos);
				objectOutput.writeObject(data);
				objectOutput.flush();
				SharedPreferences.Editor edit = sm.edit();
				edit.putBoolean("isFirst", false);
				edit.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					fos.close();
					objectOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}
	}
	
	/**
	 * Reloaded from preferences at the start of every saveFile call, so its initial value is not
	 * used there.
	 */
	private boolean isFirst = true;
	@SuppressWarnings("null")
	public Cursor sort(List<ContactBean> sortList) {
		// The Chinese-locale Collator compares the single-letter spy values. Collections.sort is
		// stable, so beans with the same letter keep the provider's display-name order.
		final Comparator cmp = Collator.getInstance(Locale.CHINA);   
		
		Comparator<ContactBean> comparator = new Comparator<ContactBean>() {
			@Override
			public int compare(ContactBean entry1, ContactBean entry2) {
				return cmp.compare(entry1.spy, entry2.spy);
			}
		};
		
		Collections.sort(sortList, comparator);
		MatrixCursor cursor = new MatrixCursor(new String[]{
				"_id", 
				"contact_id", 
				"display_name", 
				"sort_key", 
				"spy", 
				"data1",
				"photo_id", 
				"num_pinyin",
				"pinyin_header",
				});
		
		for(int i = 0; i < sortList.size(); i++){
			ContactBean contactBean = sortList.get(i);
			String id = contactBean.contactId;
			String name = contactBean.name;
			String number = contactBean.number;
			int photoid = contactBean.photoId;
			String pingyin = contactBean.pingyin;
			String numPinyin = contactBean.numPinyin;
			String numPinyinHeader = contactBean.numPinyinHeader;
			// The spy column takes the bean's sbSimple text rather than its spy field, while the
			// sort_key column takes the full pinyin.
			String spy = contactBean.sbSimple.toString();
			cursor.addRow(new Object[]{ id, id,
					name, pingyin, spy, number,
					photoid, numPinyin, numPinyinHeader
					});
		}
		return cursor;
	}
	
	/**
	 * 按姓名、拼音或号码在联系人游标中搜索
	 * @param searchText 搜索内容
	 * @param mCursor 联系人游标
	 * @return 匹配结果游标
	 */
	public synchronized Cursor queryCursorForSearch(String searchText, Cursor mCursor){
		// Only the search text is lower-cased here. Names are lower-cased per row, so name
		// matching ignores case, while number and pinyin matching use the text as typed after
		// lower-casing.
		searchText = searchText.toLowerCase();
		// Tracks the last id matched during a numeric search. A name match on a row whose id
		// equals it is skipped, so a contact's adjacent extra numbers are not listed again.
		String temContactID = "-1";
		MatrixCursor numberCursor = new MatrixCursor(new String[]{
				Phone._ID,
				Phone.CONTACT_ID, 
				Phone.DISPLAY_NAME, 
				"sort_key", 
				Phone.NUMBER,
				Phone.PHOTO_ID, 
				"position"
				});
		MatrixCursor nameCursor = new MatrixCursor(new String[]{
				Phone._ID,
				Phone.CONTACT_ID, 
				Phone.DISPLAY_NAME, 
				"sort_key", 
				Phone.NUMBER,
				Phone.PHOTO_ID, 
				"position"
				});
		MatrixCursor pinyinCursor = new MatrixCursor(new String[]{
				Phone._ID,
				Phone.CONTACT_ID, 
				Phone.DISPLAY_NAME, 
				"sort_key", 
				Phone.NUMBER,
				Phone.PHOTO_ID, 
				"position"
				});
		// A null or empty cursor is returned unchanged, not wrapped.
		if((mCursor!=null) && (mCursor.getCount()>0)){
			// The text is classified once. Chinese or marked text matches names only, pinyin text
			// matches names and then initials, numeric text matches names and then numbers, and
			// anything else matches names only.
			boolean isMark = QueryContact.isContainFu(searchText);
			boolean isContainCN = QueryContact.containCn(searchText);
			boolean isPinyin = QueryContact.isPinYin(searchText);
			boolean isNumber = QueryContact.isNumeric(searchText);
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				String id = mCursor.getString(mCursor.getColumnIndex("_id"));
				String contact_id = mCursor.getString(mCursor.getColumnIndex("contact_id"));
				// Rows whose contact_id is "-1" never appear in results.
				if(contact_id.equals(("-1"))){
					continue;
					}
				String name = mCursor.getString(mCursor.getColumnIndex("display_name"));
				String pinyin = mCursor.getString(mCursor.getColumnIndex("sort_key"));
				String number = mCursor.getString(mCursor.getColumnIndex("data1"));
				String photo_id = mCursor.getString(mCursor.getColumnIndex("photo_id"));
				String sName = name.toLowerCase();
				// sort_key may hold several comma-separated readings. Name and number matches show
				// the first one, and isMatch tries each reading in turn.
				String[] array1 = pinyin.split(",");
				if(isContainCN || isMark){
					if(sName.contains(searchText)){
						int start = sName.indexOf(searchText);
						// The position column is "start,end", with end exclusive. For name "zhang
						// san" and search "san" it is "6,9".
						int end = start + searchText.length();
						pinyin = array1[0];
						nameCursor.addRow(new Object[]{
								id, 
								contact_id,
								name, pinyin, number,
								photo_id, start+","+end
								});
					}
				}
				else{
					if(isPinyin){
						if(sName.contains(searchText)){
							pinyin = array1[0];
							int start = sName.indexOf(searchText);
							int end = start + searchText.length();
							nameCursor.addRow(new Object[]{
									id, 
									contact_id,
									name, pinyin, number,
									photo_id, start+","+end
									});
						}
						else{
							// isMatch returns {reading, "true"/"false", syllable indexes}. On a
							// match, the matched reading replaces sort_key and the indexes become
							// the position.
							String[] array = isMatch(searchText,pinyin);
							if(array[1].equals("true")){
								pinyin = array[0];
								pinyinCursor.addRow(new Object[]{
										id, 
										contact_id,
										name, pinyin, number,
										photo_id, array[2]
										});
							}
						}
					}	
					else{
						if(isNumber){
							if(sName.contains(searchText)){
								if(!temContactID.equals(id)){
									temContactID = id;
									int start = sName.indexOf(searchText);
									int end = start + searchText.length();
									pinyin = array1[0];
									nameCursor.addRow(new Object[]{
											id, 
											contact_id,
											name, pinyin, number,
											photo_id, start+","+end
											});
								}
							}
							else if (number.contains(searchText)) {
								temContactID = id;
								pinyin = array1[0];
								pinyinCursor.addRow(new Object[]{
										id, 
										contact_id,
										name, pinyin, number,
										photo_id, "-1"
										});
							}
						}
						else{
							if(sName.contains(searchText)){
								int start = sName.indexOf(searchText);
								int end = start + searchText.length();
								pinyin = array1[0];
								nameCursor.addRow(new Object[]{
										id, 
										contact_id,
										name, pinyin, number,
										photo_id, start+","+end
										});
							}
						}
					}
				}
			}
			// The MergeCursor lists name matches first, then numberCursor, then pinyinCursor.
			Cursor[] cursors = {nameCursor,numberCursor,pinyinCursor};
			numberCursor.close();
			nameCursor.close();
			pinyinCursor.close();
			mCursor = new MergeCursor(cursors);
		}
		
		return mCursor;
	}
	
	/**
	 * 按姓名、拼音或号码在联系人列表中搜索
	 * @param searchText 搜索内容
	 * @param list 联系人列表
	 * @return 匹配结果列表
	 */
	public synchronized ArrayList<SelectContact> queryCursorForSearch(String searchText, ArrayList<SelectContact> list){
		searchText = searchText.toLowerCase();
		ArrayList<SelectContact> nameList = new ArrayList<SelectContact>();
		ArrayList<SelectContact> pinyinList = new ArrayList<SelectContact>();
		ArrayList<SelectContact> numberList = new ArrayList<SelectContact>();
		// A null or empty list, or empty search text, returns a copy of the input (an empty list
		// for null) without filtering.
		if(list == null || list.size() <= 0 || TextUtils.isEmpty(searchText))
		{
			if(list != null){
				nameList.addAll(list);
			}
			return nameList;
		}
			boolean isMark = QueryContact.isContainFu(searchText);
			boolean isContainCN = QueryContact.containCn(searchText);
			boolean isPinyin = QueryContact.isPinYin(searchText);
			boolean isNumber = QueryContact.isNumeric(searchText);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				SelectContact sc = list.get(i);
				// The id is concatenated with "" so it can be compared with the string "-1"
				// whatever its type.
				String contact_id = sc.contact_id + "";
				if(contact_id.equals(("-1"))){
					continue;
					}
				String name = sc.conatactName;
				String pinyin = sc.contactPinyin;
				String number = sc.contactNumber;
				String sName = name.toLowerCase();
				String[] array1 = pinyin.split(",");
				if(isContainCN || isMark){
					if(sName.contains(searchText)){
						int start = sName.indexOf(searchText);
						int end = start + searchText.length();
						pinyin = array1[0];
						sc.colorIndex = start+","+end;
						nameList.add(sc);
					}
				}
				else{
					if(isPinyin){
						if(sName.contains(searchText)){
							pinyin = array1[0];
							int start = sName.indexOf(searchText);
							int end = start + searchText.length();
							sc.colorIndex = start+","+end;
							nameList.add(sc);
						}
						else{
							String[] array = isMatch(searchText,pinyin);
							if(array[1].equals("true")){
								pinyin = array[0];
								sc.colorIndex = array[2];
								pinyinList.add(sc);
							}
						}
					}	
					else{
						if(isNumber){
							if(sName.contains(searchText)){
								int start = sName.indexOf(searchText);
								int end = start + searchText.length();
								pinyin = array1[0];
								sc.colorIndex = start+","+end;
								nameList.add(sc);
							}
							else if (number.contains(searchText)) {
								// Number matches get colorIndex "0,0" and go into nameList in list
								// order, mixed with name matches. numberList stays empty.
								sc.colorIndex = "0,0";
								pinyin = array1[0];
								nameList.add(sc);
							}
						}
						else{
							if(sName.contains(searchText)){
								int start = sName.indexOf(searchText);
								int end = start + searchText.length();
								sc.colorIndex = start+","+end;
								pinyin = array1[0];
								nameList.add(sc);
							}
						}
					}
				}
			}
			// Result order is name and number matches first, then matches on pinyin initials.
			nameList.addAll(pinyinList);
			nameList.addAll(numberList);
		return nameList;
	}
	
	/**
	 * 按拼音首字母逐个匹配输入，返回{匹配的拼音, "true"/"false", 命中的字序号}
	 */
	private String[] isMatch(String val1 ,String val2){
		// Turns each pair of spaces into one space, so "zhang  san" splits into two syllables.
		// Three spaces still leave two.
		val2 = val2.replaceAll("  ", " ");
		String[] array1 = val2.split(",");
		int val1_length = val1.length();
		for(int i = 0; i < array1.length; i++){
			int val1_current = 0;
			StringBuffer sb = new StringBuffer();
			// Each reading is split into syllables and matched from a fresh state. The first
			// reading that consumes the whole input wins.
			String[] val3 = array1[i].split(" ");
			int current = -1;
			for(int j = 0; j < val3.length; j++){
				String pinyin = val3[j];
				// Greedy scan: each syllable consumes as many following input characters as match
				// its leading letters, and then the next syllable continues from there. A syllable
				// that matches nothing is skipped without failing. Example: "zs" against "zhang
				// san" matches z in "zhang" and s in "san", giving indexes "0,1". "zhs" gives the
				// same result.
				for(int n = val1_current; n < val1_length; n++){
					String val1_brief = val1.substring(n,n+1);
					if(pinyin.startsWith(val1_brief)){
						val1_current++;
						pinyin = pinyin.substring(1, pinyin.length());
						// Records each syllable index once, even when several input characters
						// match inside the same syllable.
						if(current != j)
						{ 
							sb.append(j + ",");
							current = j;
						}
					}
					else{
						break;
					}
				}
			}
			// Succeeds only when every input character was consumed. The trailing comma is cut, so
			// "0,1," becomes "0,1".
			if(val1_current == val1_length){
				String res = sb.toString().substring(0,sb.length()-1);
				return new String[]{array1[i],"true",res};
			}
		}
		// The failure array has only two elements, and callers read index 2 only after index 1 is
		// "true".
		return new String[]{" ","false"};
	}
	
	/**
	 * Lists two fixed entries, id "0" for all contacts and id "-1" for ungrouped contacts,
	 * followed by every non-deleted system group except those titled "starred in android" (any
	 * case) or containing "System".
	 */
	public List<GroupBean> queryAllGroup(Context context){
		List<GroupBean> list = new ArrayList<GroupBean>();
		String[] projection = new String[] { Groups._ID, Groups.TITLE, Groups.NOTES };
        String selection = Groups.DELETED + "=?";
        String[] selectionArgs = new String[] { String.valueOf(0) };
        Cursor c = context.getContentResolver().query(Groups.CONTENT_URI, projection, selection, selectionArgs, null);
        // The group cursor is used without a null check.
        int size = c.getCount();
        
        GroupBean gb = new GroupBean();
    	gb.groupId = "0";
    	gb.groupName = "全部联系人";
    	list.add(gb);
    	
    	GroupBean gb1 = new GroupBean();
    	gb1.groupId = "-1";
    	gb1.groupName = "未分组联系人";
    	list.add(gb1);
    	
        if(0 != size){
        	c.moveToFirst();
        	do{
        		GroupBean groupBean = new GroupBean();
        		long groupId = c.getLong(c.getColumnIndex(Groups._ID));
        		String groupName = c.getString(c.getColumnIndex(Groups.TITLE));
        		
        		groupBean.groupId = String.valueOf(groupId);
        		groupBean.groupName = groupName;
        		
        		// Groups matching these titles are skipped, so only the two fixed entries and the
        		// remaining groups are returned.
        		if( groupName.equalsIgnoreCase("starred in android") || groupName.contains("System") ){
        			//系统默认组过滤掉
        		}else{
        			list.add(groupBean);
        		}
        	}while(c.moveToNext());
        	c.close();
        }else{
        	c.close();
        }
		return list;
	}
	
	/**
	 * 按主号、副号列出组及其人数
	 * @param context
	 * @return
	 */
	public List<GroupBean> queryAllGroups(Context context){
		List<GroupBean> list = new ArrayList<GroupBean>();
		GroupBean gb = new GroupBean();
    	gb.groupId = "-2";
    	gb.groupName = "全部联系人";
    	list.add(gb);
    	ArrayList<ViceNumberInfo> viceNumberList = NumberNameProvider.query(context);
    	FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(context);
    	int size = viceNumberList.size();
    	if(0 != size){
    		for(int i=0;i<size;i++){
    			GroupBean groupBean = new GroupBean();
    			groupBean.groupId = viceNumberList.get(i).CallingID;
    			// The first record in the list is labelled as the main number, and each later
    			// record as a vice number with its CallingID and number.
    			if(i > 0){
    				Log.v("YQS","fu id = "+viceNumberList.get(i).CallingID);
    				groupBean.groupName = "副号"+viceNumberList.get(i).CallingID+" "+viceNumberList.get(i).Number;
    			}else{
    				Log.v("YQS","zhu id = "+viceNumberList.get(i).CallingID);
    				groupBean.groupName = "主号"+" "+viceNumberList.get(i).Number;
    			}
    			// The count is the row count of the cursor returned for that CallingID, or "0"
    			// when that cursor is null.
    			Cursor cursor = fuHaoDBContentResolver.queryFuHaoByCallingIdOfContartAndStranger(viceNumberList.get(i).CallingID);
    			if(cursor != null){
    				groupBean.groupCount = String.valueOf(cursor.getCount());
    			}else{
    				groupBean.groupCount = "0";
    			}
        		list.add(groupBean);
    		}
    	}
    	GroupBean gb1 = new GroupBean();
    	gb1.groupId = "-1";
    	gb1.groupName = "未分组联系人";
    	ContactGroupProvider contactGroupProvider = new ContactGroupProvider(context);
    	// The fuhao table is refreshed before fuhaoContactsNotIn(null) is read, so the ungrouped
    	// count reflects current data.
    	contactGroupProvider.refreshFuhaoTable();
    	Map<String, Object> fugroupMap = contactGroupProvider.fuhaoContactsNotIn(null);
		Cursor cur = (Cursor)fugroupMap.get("cursor");
    	gb1.groupCount = String.valueOf(cur.getCount());
    	list.add(gb1);
		return list;
	}
	
	/**
	 * 根据组id查找副号显示的名称
	 * @param context
	 * @param groupID  组id
	 * @return
	 */
	public String getGroupNameById(Context context ,String groupID){
		ArrayList<ViceNumberInfo> viceNumberList = NumberNameProvider.query(context);
    	int size = viceNumberList.size();
    	if(0 != size){
    		for(int i=0;i<size;i++){
    			GroupBean groupBean = new GroupBean();
    			groupBean.groupId = viceNumberList.get(i).CallingID;
    			if(i > 0){
    				if(groupBean.groupId.equals(groupID)){
    					return "副号"+viceNumberList.get(i).CallingID;
    				}
    				Log.v("YQS","fu id = "+viceNumberList.get(i).CallingID);
    				groupBean.groupName = "副号"+viceNumberList.get(i).CallingID+" "+viceNumberList.get(i).Number;
    			}else{
    				if(groupBean.groupId.equals(groupID)){
    					return "主号";
    				}
    			}
    		}
    	}
		return null;
	}
	
	/**
	 * 根据组id查找副号显示的名称和号码
	 * @param context
	 * @param groupID  组id
	 * @return
	 */
	public String[] getGroupNameAndGroupNumberById(Context context ,String groupID){
		ArrayList<ViceNumberInfo> viceNumberList = NumberNameProvider.query(context);
    	int size = viceNumberList.size();
    	if(0 != size){
    		for(int i=0;i<size;i++){
    			GroupBean groupBean = new GroupBean();
    			groupBean.groupId = viceNumberList.get(i).CallingID;
    			if(i > 0){
    				if(groupBean.groupId.equals(groupID)){
    					String group =  "副号"+viceNumberList.get(i).CallingID;
    					String groupNumber = viceNumberList.get(i).Number;
    					return new String[]{group,groupNumber};
    				}
    				Log.v("YQS","fu id = "+viceNumberList.get(i).CallingID);
    				groupBean.groupName = "副号"+viceNumberList.get(i).CallingID+" "+viceNumberList.get(i).Number;
    			}else{
    				if(groupBean.groupId.equals(groupID)){
    					return new String[]{"主号",SettingUtil.getMainNumber(context)};
    				}
    			}
    		}
    	}
		return null;
	}
	
	/**
	 * 根据组id查找副号显示的名称  组人数里要用到
	 * @param context
	 * @param groupID  组id
	 * @return
	 */
	public  AdapterFuhaoListAdapter.LayoutFuhaoListAdapterBean getFuhaoInfoById(Context context ,String groupID){
		ArrayList<ViceNumberInfo> viceNumberList = null;
		FuHaoDBContentResolver fuHaoDBContentResolver = null;
		ContactGroupProvider contactGroupProvider = new ContactGroupProvider(context);
    	// The refresh runs on every call, including lookups that do not need the
    	// fuhaoContactsNotIn count.
    	contactGroupProvider.refreshFuhaoTable();
    	AdapterFuhaoListAdapter.LayoutFuhaoListAdapterBean layoutFuhaoListAdapterBean = null;
    	if(groupID.equals("-1")){
    		layoutFuhaoListAdapterBean = new AdapterFuhaoListAdapter.LayoutFuhaoListAdapterBean();
			layoutFuhaoListAdapterBean.id = String.valueOf("-1");
			layoutFuhaoListAdapterBean.name_TxtValue = "未设置";
			layoutFuhaoListAdapterBean.number_TxtValue = "";
			Map<String, Object> fugroupMap = contactGroupProvider.fuhaoContactsNotIn(null);
			Cursor cur = (Cursor)fugroupMap.get("cursor");
			layoutFuhaoListAdapterBean.count_TxtValue = String.valueOf(cur.getCount());
    	}else{
    		viceNumberList = NumberNameProvider.query(context);
    		fuHaoDBContentResolver = new FuHaoDBContentResolver(context);
	    	int size = viceNumberList.size();
	    	if(0 != size){
	    		for(int i=0;i<size;i++){
	    			layoutFuhaoListAdapterBean = new AdapterFuhaoListAdapter.LayoutFuhaoListAdapterBean();
	    			layoutFuhaoListAdapterBean.id = viceNumberList.get(i).CallingID;
	    			if(layoutFuhaoListAdapterBean.id.equals(groupID)){
	    				if(i > 0){
	    					layoutFuhaoListAdapterBean.name_TxtValue = "副号"+viceNumberList.get(i).CallingID;
	    				}else{
	        				layoutFuhaoListAdapterBean.name_TxtValue = "主号";
	    				}
	    				layoutFuhaoListAdapterBean.number_TxtValue = viceNumberList.get(i).Number;
	    				Cursor cursor = fuHaoDBContentResolver.queryFuHaoByCallingIdOfContartAndStranger(viceNumberList.get(i).CallingID);
	    				if(cursor != null){
	    					layoutFuhaoListAdapterBean.count_TxtValue = String.valueOf(cursor.getCount());
	    				}else{
	    					layoutFuhaoListAdapterBean.count_TxtValue = "0";
	    				}
	    				return layoutFuhaoListAdapterBean;
	    			}
	    		}
	    	}
	    	// The loop creates a bean on every iteration, so this reset makes an unmatched id
	    	// return null instead of the last bean it built.
	    	layoutFuhaoListAdapterBean = null;
    	}
    	return layoutFuhaoListAdapterBean;
	}
	
	//根据组id查找组信息
	public List<GroupBean> queryGroupByID(Context context, String groupID){
		List<GroupBean> list = new ArrayList<GroupBean>();
		String[] projection = new String[] { Groups._ID, Groups.TITLE, Groups.NOTES };
        String selection = Groups.DELETED + "=? and "+Groups._ID+"=?";
        String[] selectionArgs = new String[] { String.valueOf(0), groupID };
        Cursor c = context.getContentResolver().query(Groups.CONTENT_URI, projection, selection, selectionArgs, null);
        int size = c.getCount();
        
        if(0 != size){
        	c.moveToFirst();
        	do{
        		GroupBean groupBean = new GroupBean();
        		long groupId = c.getLong(c.getColumnIndex(Groups._ID));
        		String groupName = c.getString(c.getColumnIndex(Groups.TITLE));
        		
        		groupBean.groupId = String.valueOf(groupId);
        		groupBean.groupName = groupName;
        		list.add(groupBean);
        	}while(c.moveToNext());
        	c.close();
        }else{
        	c.close();
        }
		return list;
	}
	
	/**
	 * 根据组id 查找组内联系人个数
	 * @param context
	 * @param groupID
	 * @return 联系人个数
	 */
	public int queryGroupContactCount(Context context, String groupID){
		ContactInfoProvider contactInfoLoader = new ContactInfoProvider();
		Map<String, Object> contain = null;
		Cursor column = null;
		String contactIDs = "";
		int count = 0;
		int numbers = 0;
		if(groupID.equals("0")){
			// Reading through queryContactForSee reloads the cache when it is null or empty, and
			// applies the same adjacent-duplicate collapse used for display.
			contain = contactInfoLoader.queryContactForSee(context, contactsTableMatrixCursor);
			column = (Cursor)contain.get("cursor");
			if(column!=null){
				count = column.getCount();
			}
		}
		else if(groupID.equals("-1")){
			contain = contactInfoLoader.queryContactForSee(context, contactsTableMatrixCursor);
			column = (Cursor)contain.get("cursor");
			contactIDs = contactInfoLoader.GetContactIDsByIDS(context);
			if(contactIDs.length()==0){
				contain = null;
				contactIDs = "";
			}else{
				// Strips the outer commas before splitting. For example ",3,12," becomes "3,12",
				// giving 2 ids, so 10 visible contacts give a count of 8.
				contactIDs = contactIDs.substring(1, contactIDs.length()-1);
			}
			
			if(contactIDs.equals("")){
				contain = null;
				if(column!=null){
					count = column.getCount();
				}
			}
			else{
				String[] ids = contactIDs.split(",");
				numbers = ids.length;
				if(column!=null){
					count = column.getCount()-numbers;
				}	
			}
		}else{
			String selection = ContactsContract.Data.MIMETYPE + " = ? AND "
					+ ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ?";
			 
			String[] selectionArgs = new String[] { CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupID) };
			
			// The data cursor is used without a null check, and its row count is returned
			// directly.
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);
			
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Builds a SQL IN list of all non-deleted system group ids, such as "(1,2)", or returns ""
	 * when there are none.
	 */
	private String getGroupInfo(Context context){
		String ids = "";
		String selection = "deleted=? ";
		String[] selectionArgs = new String[]{ String.valueOf(0) };//组未被删除
		String [] projection = new String[] { Groups._ID};
		Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI, projection, selection, selectionArgs, null);
		if(cursor == null || cursor.getCount() < 1){
			return "";
		}
		
		while(cursor.moveToNext())
		{
			ids += cursor.getString(cursor.getColumnIndex(Groups._ID))+ ",";
		}
		if(cursor!=null && !cursor.isClosed()){
			cursor.close();
		}
		
		if(ids.length()<1){
			return "";
		}
		// The loop leaves a trailing comma. For example "1,2," becomes "(1,2)".
		ids = "(" + ids.substring(0, ids.length() - 1) + ")";
		return ids;
	}
	
	/**
	 * 获取已加入系统分组的联系人id，格式为",id1,id2,"
	 * @return
	 */
	public String GetContactIDsByIDS(Context context){
		String ids = getGroupInfo(context);
		String contactIDs = "";
		if(ids == null || ids.length() < 1){
			return "";
		}else{
			String[] RAW_PROJECTION = new String[]{
					GroupMembership.CONTACT_ID, //对应contacts表数据id
			};
			// The IN list from getGroupInfo is concatenated straight into the selection, so it
			// must already be parenthesized.
			String RAW_CONTACTS_WHERE = GroupMembership.GROUP_ROW_ID + " in " + ids
					+ " and " + ContactsContract.Data.MIMETYPE + "='"+ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE+"'";
			
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					RAW_PROJECTION, 
					RAW_CONTACTS_WHERE, 
					null,
					GroupMembership.GROUP_ROW_ID + " asc"
					);
			if(cursor == null || cursor.getCount() < 1){
				return "";
			}
			while(cursor.moveToNext())
			{
				contactIDs += cursor.getString(cursor.getColumnIndex(GroupMembership.CONTACT_ID))+ ",";
			}
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
			if(contactIDs.length()<1){
				return "";
			}
			// The loop leaves a trailing comma and a leading one is added here, so the result is
			// ",5,9,5,", which is the form the comma-wrapped id checks expect.
			contactIDs = ("," + contactIDs);
			
			return contactIDs;
		}
	}

	/**
	 * 将contactids 转为comtact-rawids
	 * @param contactIDs
	 * @return
	 */
	public static String getRawContactId(Context context,String contactIDs){
		if(contactIDs.length() == 0){
			return "";
		}
		Cursor cursor = context.getContentResolver().query(
	    		ContactsContract.RawContacts.CONTENT_URI , 
	    		new String[] { ContactsContract.RawContacts._ID},
	    		ContactsContract.RawContacts.CONTACT_ID + " in " + contactIDs,
	    		null, null);
		if(cursor == null || cursor.getCount() == 0){
			return "";
		}
		
		String rawIDs = "";
		while(cursor.moveToNext())
		{
			rawIDs += cursor.getString(0) + ",";
		}
		// Example: raw ids 21 and 22 give "21,22," and then "(21,22)".
		rawIDs = "(" + rawIDs.substring(0, rawIDs.length() - 1) + ")";
		cursor.close();
		return rawIDs;
	}
	
	/***
	 * 根据rawid 删除该条联系人
	 * @param context
	 * @param contactRawIds
	 */
	public static void removeAllContact(Context context,String contactRawIds){
		Uri rawContactUri = RawContacts.CONTENT_URI;

		//以同步适配器身份删除RawContacts 下对应_id的行
        rawContactUri = Uri.parse(rawContactUri.toString() + "?" + android.provider.ContactsContract.CALLER_IS_SYNCADAPTER + " = true");

        context.getContentResolver().delete(rawContactUri, RawContacts._ID+" in "+contactRawIds, null);
	}
}
