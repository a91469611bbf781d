/*
 * Reads and writes rows of the table at FuHaoTable.CONTENT_URI through the app's ContentResolver.
 * Each row ties a contact (id, photo id, name, number) to a calling_id and its fu_hao_name and
 * fu_hao_number. insert first fills the bean's fu hao name and number from NumberNameProvider by
 * matching calling_id, then stores the row. The update and delete methods select rows by
 * contact_number, contact_id or fu_hao_number and return the provider's affected-row count. The
 * list-returning queries copy each row into a new FuHaoBean and close their cursor, while the
 * Cursor-returning methods leave closing to the caller.
 */
package com.dorvonor.numberportable.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.database.DBTableDescribe.FuHaoTable;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FuHaoDBContentResolver {
	public static final String TRUE = "1";
	public static final String FALSE = "0";
	
	/**
	 * Kept after construction because insert passes it to NumberNameProvider.query on every call.
	 */
	Context context;
	/**
	 * Obtained once in the constructor; every insert, update, delete and query in this class goes
	 * through this one resolver.
	 */
	private ContentResolver resolver;
	public FuHaoDBContentResolver(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	
	
	/**
	 * 添加副号/增加联系人
	 * @param fuHaoBean
	 */
	public void insert(FuHaoBean fuHaoBean) {
		
		//根据callingid添加副号码 名称
		ArrayList<ViceNumberInfo> viceNumberList = NumberNameProvider.query(context);
		// Scans the whole list from NumberNameProvider. When several entries share the bean's
		// calling id, the last one wins; when none match, the bean keeps whatever name and number
		// it already carried.
		for (ViceNumberInfo viceNumberInfo : viceNumberList) {
			// Example: a bean with calling id "2" and list entries with CallingID "1" and "2"
			// takes NickName and Number from the second entry only.
			if(viceNumberInfo.CallingID.equals(fuHaoBean.getCallingId())){
				// Sets the values on the caller's own bean, so after insert returns, the caller
				// sees the provider's nickname and number in it.
				fuHaoBean.setFuHaoName(viceNumberInfo.NickName);
				fuHaoBean.setFuHaoNumber(viceNumberInfo.Number);
			}
		}
		
		ContentValues values = new ContentValues();
		values.put("contact_id", fuHaoBean.getContactId());
		values.put("photo_id", fuHaoBean.getPhotoId());
		values.put("contact_name", fuHaoBean.getContactName());
		// Only the contact number goes through ContactUtil.getNumber before storing.
		// deleteFuHao(String) and the queryFuHaoByContactNumber methods pass their argument
		// through the same call, so their lookups meet the stored form.
		String contactNumber = ContactUtil.getNumber(fuHaoBean.getContactNumber());
		values.put("contact_number", contactNumber);
		values.put("calling_id", fuHaoBean.getCallingId());
		values.put("fu_hao_name", fuHaoBean.getFuHaoName());
		values.put("fu_hao_number", fuHaoBean.getFuHaoNumber());
		// No lookup for an existing row is made first. Whether a repeated insert for the same
		// contact and calling id adds a second row therefore rests with the provider and its
		// table.
		resolver.insert(FuHaoTable.CONTENT_URI, values);
	}
	
	/**
	 * 副号码重命名之后更新副号数据
	 * @param viceNumber
	 * @param viceName
	 * @return
	 */
	public int updateWhenModifyViceName(String viceNumber,String viceName){
		// Renames every row whose fu_hao_number equals viceNumber, across all contacts, and
		// returns how many rows changed; 0 means no row had that number.
		ContentValues values = new ContentValues();
		values.put("fu_hao_name", viceName);
		int count = resolver.update(FuHaoTable.CONTENT_URI, values, "fu_hao_number=?", 
				new String[]{viceNumber});
		return count;
	}
	
	/**
	 * 更新联系人
	 */
	public int update(FuHaoBean fuHaoBean) {
		// Rewrites all seven columns from the bean on every row it selects, so fields left null in
		// the bean are written as null.
		ContentValues values = new ContentValues();
		values.put("contact_id", fuHaoBean.getContactId());
		values.put("photo_id", fuHaoBean.getPhotoId());
		values.put("contact_name", fuHaoBean.getContactName());
		values.put("contact_number", fuHaoBean.getContactNumber());
		values.put("calling_id", fuHaoBean.getCallingId());
		values.put("fu_hao_name", fuHaoBean.getFuHaoName());
		values.put("fu_hao_number", fuHaoBean.getFuHaoNumber());
		// The filter takes the bean's contact number as given, without ContactUtil.getNumber, and
		// writes the same value back. Every row with that number, whatever its calling_id, keeps
		// its contact_number and takes the bean's other six values.
		int count = resolver.update(FuHaoTable.CONTENT_URI, values,"contact_number=?", 
				new String[]{fuHaoBean.getContactNumber()});
		return count;
	}
	/**
	 * 修改副号的编号
	 */
	public int updateVice(FuHaoBean fuHaoBean) { 
	
		// Only contact_number and calling_id are written; name, photo and fu hao columns of the
		// matched rows stay as they were.
		ContentValues values = new ContentValues();
		values.put("contact_number", fuHaoBean.getContactNumber());
		values.put("calling_id", fuHaoBean.getCallingId());
		// The bean's contact number is both the filter and the new value, so in effect only
		// calling_id changes. Example: a number stored under calling ids "1" and "2" ends up with
		// both rows under the bean's "3".
		int count = resolver.update(FuHaoTable.CONTENT_URI, values,"contact_number=?", 
				new String[]{fuHaoBean.getContactNumber()});
		return count;
	}
	
	
	/**
	 * 删除联系人
	 * @param number
	 * @return
	 */
	public int deleteFuHao(String number){
		// Converted with ContactUtil.getNumber to match the form insert stored. Returns the number
		// of removed rows, 0 when none matched.
		String contactNumber = ContactUtil.getNumber(number);
		int count = resolver.delete(FuHaoTable.CONTENT_URI, "contact_number=?", 
				new String[]{contactNumber});
		return count;
	}
	public int deleteFuHaos(String numbers){
		// numbers is appended after "in" as raw SQL with no bound arguments. It must already be a
		// parenthesized, quoted list such as ('111','222'), and the values are compared as
		// written, not through ContactUtil.getNumber.
		int count = resolver.delete(FuHaoTable.CONTENT_URI, "contact_number in "+ numbers, null );
		return count;
	}
	
	public int deleteFuHao(String number, String contactId){
		// Removes only rows where both the number and the contact id match. The number is bound as
		// given, without ContactUtil.getNumber.
		int count = resolver.delete(FuHaoTable.CONTENT_URI, "contact_number=? AND contact_id=?", 
				new String[]{number, contactId});
		return count;
	}
	public int deleteFuHaoByContactIds(String contactIds){
		// Like deleteFuHaos, contactIds is raw SQL after IN and must be a parenthesized list such
		// as (3,7,12).
		int count = resolver.delete(FuHaoTable.CONTENT_URI, "contact_id IN " + contactIds, null);
		return count;
	}
	/**
	 * 删除副号码
	 * @param fuhaoNumber
	 * @return
	 */
	public int deleteFuHaoNumber(String fuhaoNumber){
		// Selects by the fu hao number rather than the contact number, so every contact row
		// attached to that fu hao number is removed at once.
		int count = resolver.delete(FuHaoTable.CONTENT_URI, "fu_hao_number = ?", new String[]{fuhaoNumber});
		return count;
	}
	
	public int clearFuHao(){
		// A null selection removes every row of the table; the return is the count the provider
		// reports.
		int count = resolver.delete(FuHaoTable.CONTENT_URI, null, null);
		return count;
	}
	
	/**
	 * Returns an empty list, never null, when nothing matches or the provider gives a null cursor;
	 * the same holds for every list-returning query below.
	 */
	public List<FuHaoBean> queryFuHaoByContactId(String targetContactId){
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "contact_id=?", new String[]{targetContactId}, null);
		if (cursor != null) {
			// moveToFirst is false on an empty result, so the index lookups and loop are skipped,
			// but the cursor is still closed below.
			if (cursor.moveToFirst()) {
				// Column indexes are looked up once before the loop. Every name here is in the
				// projection, so none comes back as -1.
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				// A do-while is used because moveToFirst already placed the cursor on the first
				// row; a plain while on moveToNext would skip that row.
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			// Reached on both the empty and the non-empty path, so a non-null cursor is always
			// closed before returning normally.
			cursor.close();
		}
		return fuHaos;
	}

	/**
	 * Same row-to-bean copy as queryFuHaoByContactId, but the filter is equality on photo_id.
	 */
	public List<FuHaoBean> queryFuHaoByPhotoId(String targetPhotoId){
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "photo_id=?", new String[]{targetPhotoId}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}

	/**
	 * Exact equality on contact_name, unlike the substring match of
	 * queryFuHaoByCallingIdOfContartAndStrangers.
	 */
	public List<FuHaoBean> queryFuHaoByContactName(String targetContactName){
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "contact_name=?", new String[]{targetContactName}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	public List<FuHaoBean> queryFuHaoByContactNumber(String targetContactNumber){
		// The target goes through ContactUtil.getNumber so it matches values stored by insert. The
		// local already uses the name contactNumber, which is why each row's value is read into
		// contactNumber1.
		String contactNumber = ContactUtil.getNumber(targetContactNumber);
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "contact_number=?", new String[]{contactNumber}, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber1 = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber1);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	public FuHaoBean queryFuHaoByContactNumber2(String targetContactNumber){
		// Runs the same query as queryFuHaoByContactNumber but returns only the first row's bean,
		// or null when nothing matches. With no sort order, which row comes first when several
		// match is left to the provider.
		String contactNumber = ContactUtil.getNumber(targetContactNumber);
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "contact_number=?", new String[]{contactNumber}, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber1 = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber1);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos!=null&&fuHaos.size()>0?fuHaos.get(0):null;
	}
	
	/**
	 * 查询副号显示名称
	 * @param targetContactNumber
	 * @return
	 */
	public String queryFuHaoByContactNumber3(String targetContactNumber){
		// Reads only fu_hao_name of the first matching row. Returns "" when there is no row or the
		// cursor is null; it can return null when the stored name is null.
		String contactNumber = ContactUtil.getNumber(targetContactNumber);
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"fu_hao_name"}
				, "contact_number=?", new String[]{contactNumber}, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				String fuHaoName = cursor.getString(fuHaoNameIndex);
				// Closed before the early return, because the close at the end of the block is not
				// reached on this path.
				cursor.close();
				return fuHaoName;
			}
			cursor.close();
		}
		return "";
	}

	/**
	 * Gets its cursor from queryFuHaoByCallingIdOfContartAndStranger and takes over closing it
	 * once the rows are copied. Rows arrive sorted by contact_name, and rows with an empty contact
	 * number are left out.
	 */
	public ArrayList<FuHaoBean> queryFuHaoByCallingId(String targetCallingId){
		ArrayList<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = queryFuHaoByCallingIdOfContartAndStranger(targetCallingId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	/**
	 * Gets its cursor from queryFuHaoNotInCallingIdOfContartAndStranger, which yields every row
	 * whose calling_id differs from the target, sorted by contact_name, with no contact number
	 * filter. This method closes that cursor.
	 */
	public ArrayList<FuHaoBean> queryFuHaoNotInCallingId(String targetCallingId){
		ArrayList<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = queryFuHaoNotInCallingIdOfContartAndStranger(targetCallingId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					// Only an empty-string name gets a default: a null name stays null, and
					// calling ids other than "1", "2" and "3" keep the empty name. Example: a row
					// with calling_id "2" and fu_hao_name "" yields a bean named "副号2".
					if ("".equals(fuHaoName)) {
						if ("1".equals(callingId)) {
							fuHaoName = "副号1";
						} else if ("2".equals(callingId)) {
							fuHaoName = "副号2";
						} else if ("3".equals(callingId)) {
							fuHaoName = "副号3";
						}
					}
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	/**
	 * Returns the open cursor, which the caller must close. contact_number != '' also drops rows
	 * whose contact_number is NULL, since in SQL a comparison with NULL never counts as true.
	 */
	public Cursor queryFuHaoByCallingIdOfContartAndStranger(String targetCallingId){
		ArrayList<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
		, "calling_id=? and contact_number != ''", new String[]{targetCallingId}, 
		"contact_name");
		return cursor;
	}
	
	/**
	 * Returns an open cursor the caller must close. Unlike the other queries, it also projects
	 * _id, the column Android's CursorAdapter requires.
	 */
	public Cursor queryFuHaoByCallingIdOfContartAndStrangers(String targetCallingId,String key){
		ArrayList<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = null;
		// A null or empty key gives the same selection as
		// queryFuHaoByCallingIdOfContartAndStranger, sorted by contact_name.
		if(TextUtils.isEmpty(key)){
			cursor = resolver.query(FuHaoTable.CONTENT_URI,
						new String[]{"_id","contact_id", 
						"photo_id","contact_name", "contact_number", 
						"calling_id","fu_hao_name", "fu_hao_number"}
			, "calling_id=? and contact_number != ''", new String[]{targetCallingId}, 
			"contact_name");
		}
		else{
			// The key is wrapped in % on both sides and bound twice, so key "13" matches any row
			// whose name or number contains "13". A % or _ typed in the key still acts as a LIKE
			// wildcard. The parentheses keep the OR inside, so calling_id and the non-empty number
			// still apply to both branches.
			cursor = resolver.query(FuHaoTable.CONTENT_URI,
					new String[]{"_id","contact_id", "photo_id"
							, "contact_name", "contact_number", "calling_id"
							, "fu_hao_name", "fu_hao_number"}
					, "calling_id=? and contact_number != '' and "
					+"(contact_name like ? or contact_number like ?)", 
					new String[]{targetCallingId,"%"+key+"%","%"+key+"%"}, 
					"contact_name");
		}
		return cursor;
	}
	
	/**
	 * Returns an open cursor the caller must close. Rows with a NULL calling_id are not returned,
	 * because <> against NULL is not true in SQL.
	 */
	public Cursor queryFuHaoNotInCallingIdOfContartAndStranger(String targetCallingId){
		ArrayList<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "calling_id <> ?", new String[]{targetCallingId}, 
				"contact_name");
		return cursor;
	}
	
	/**
	 * Exact match on fu_hao_name, bound as a selection argument, with no sort order.
	 */
	public List<FuHaoBean> queryFuHaoByFuHaoName(String targetFuHaoName){
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "fu_hao_name=?", new String[]{targetFuHaoName}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	/**
	 * targetFuHaoNumbers is raw SQL after "in" with no bound arguments, so it must be a
	 * parenthesized, quoted list such as ('111','222').
	 */
	public ArrayList<FuHaoBean> queryFuHaoByFuHaoNumbers(String targetFuHaoNumbers){
		ArrayList<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "fu_hao_number in " + targetFuHaoNumbers, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	/**
	 * Bound exact match on fu_hao_number. It reads the same rows that deleteFuHaoNumber would
	 * remove for that value.
	 */
	public List<FuHaoBean> queryFuHaoByFuHaoNumber(String targetFuHaoNumber){
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "fu_hao_number=?", new String[]{targetFuHaoNumber}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	/**
	 * callingIds is raw SQL after IN, for example ('1','2'). The rows come back in the provider's
	 * default order, not sorted by name.
	 */
	public List<FuHaoBean> queryFuHaoByCallingIds(String callingIds){
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, "calling_id IN " + callingIds, null, 
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	/**
	 * Every row of the table, with no filter and no sort order, copied into beans.
	 */
	public List<FuHaoBean> queryAllFuHao(){
		List<FuHaoBean> fuHaos = new ArrayList<FuHaoBean>();
		Cursor cursor = resolver.query(FuHaoTable.CONTENT_URI,
				new String[]{"contact_id", "photo_id"
				, "contact_name", "contact_number", "calling_id"
				, "fu_hao_name", "fu_hao_number"}
				, null,  null, 
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int contactIdIndex = cursor.getColumnIndex("contact_id");
				int photoIdIndex = cursor.getColumnIndex("photo_id");
				int contactNameIndex = cursor.getColumnIndex("contact_name");
				int contactNumberIndex = cursor.getColumnIndex("contact_number");
				int callingIdIndex = cursor.getColumnIndex("calling_id");
				int fuHaoNameIndex = cursor.getColumnIndex("fu_hao_name");
				int fuHaoNumberIndex = cursor.getColumnIndex("fu_hao_number");
				
				do {
					String contactId = cursor.getString(contactIdIndex);
					String photoId = cursor.getString(photoIdIndex);
					String contactName = cursor.getString(contactNameIndex);
					String contactNumber = cursor.getString(contactNumberIndex);
					String callingId = cursor.getString(callingIdIndex);
					String fuHaoName = cursor.getString(fuHaoNameIndex);
					String fuHaoNumber = cursor.getString(fuHaoNumberIndex);
					FuHaoBean fuHaoBean = new FuHaoBean();
					fuHaoBean.setContactId(contactId);
					fuHaoBean.setPhotoId(photoId);
					fuHaoBean.setContactName(contactName);
					fuHaoBean.setContactNumber(contactNumber);
					fuHaoBean.setCallingId(callingId);
					fuHaoBean.setFuHaoName(fuHaoName);
					fuHaoBean.setFuHaoNumber(fuHaoNumber);
					fuHaos.add(fuHaoBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return fuHaos;
	}
	
	/**
	 * Maps each contact_number to its calling_id. When a number appears in several rows, the row
	 * read later overwrites the earlier one, so only one calling id per number survives.
	 */
	public HashMap<String, String> getNumberDefaultData(){
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(FuHaoTable.CONTENT_URI, 
				new String[] { "contact_number","calling_id"}, null,
				null, null);

			if (cursor != null) {
				// moveToNext starts from the cursor's position before the first row, so no
				// moveToFirst is needed. Columns are read by position, 0 and 1, which follow the
				// projection order.
				while (cursor.moveToNext()) {
					map.put(cursor.getString(0), cursor.getString(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor on both the normal and the exception path.
			if (cursor != null)
				cursor.close();
		}
		return map;
	}
	
}
