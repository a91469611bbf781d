/*
 * Normalizes phone numbers, keeps the local FuHao table in step with the prefix a number was
 * dialed with, finds the addresses behind an SMS/MMS thread, and rewrites numbers in the contacts
 * Data table. getNumber is the shared normalizer: the relation update, changNumberByNumber and
 * ContactOperate compare numbers only after passing them through it. Thread lookup tries a
 * recipient_ids/canonical_addresses query, then a direct canonical_addresses row, then
 * Telephony.Threads, then a second recipient_ids query. It returns a two-element array of a
 * "true"/"false" group flag and addresses joined by "===".
 */
package com.dorvonor.numberportable.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactUtil  {
	/**
	 * 获取简单号码
	 * 
	 * @param number
	 * @return
	 */
	public static String getNumber(String number) {
		// Null becomes an empty string, so callers can compare the result without a null check.
		if (null == number) {
			return "";
		}
		number = number.replace(" ", "");
		// Any dash short-circuits: dashes are removed and no prefix is stripped, so
		// "+86-138-0013-8000" becomes "+8613800138000".
		if (number.contains("-")) {
			return number.replace("-", ""); 
		}
		
		// Only numbers longer than 6 characters are stripped, and only of the first matching
		// prefix in this order, so "086" is tested before "86". 12520 is removed only when the
		// whole number is 16 characters. Examples: "+8613800138000" and "12583213800138000" both
		// give "13800138000", while "10086" is returned unchanged.
		if (number != null && number.length() > 6) {
			if (number.startsWith("086"))
				return number.replaceFirst("086", "");
			else if(number.startsWith("+86")){
				// replace is used here because replaceFirst takes a regex, and a leading "+" would
				// not compile as one; replace removes every "+86", not just the first.
				return number.replace("+86", "");
			}
			else if(number.startsWith("86")){
				return number.replaceFirst("86", "");
			}
			else if (number.startsWith("12593"))
				return number.replaceFirst("12593", "");
			else if (number.startsWith("12520") && number.length() == 16)
				return number.replaceFirst("12520", "");
			else if (number.startsWith("125831"))
				return number.replaceFirst("125831", "");
			else if (number.startsWith("125832"))
				return number.replaceFirst("125832", "");
			else if (number.startsWith("125833"))
				return number.replaceFirst("125833", "");
			else if (number.startsWith("125831"))
				return number.replaceFirst("125831", "");
			else if (number.startsWith("125832"))
				return number.replaceFirst("125832", "");
			else if (number.startsWith("125833"))
				return number.replaceFirst("125833", "");
		}
		
		// Spaces were already removed; trim still drops tabs or line breaks at the ends.
		return number.trim();
	}

	/**
	 * 根据号码的 12583x 前缀修改本地付号关系
	 * 
	 * @param sendNumber
	 * @param contactId
	 */
	public static void updateContactNumberAndFuHaoRelation(String sendNumber,
			String contactId, Context context, FuHaoDBContentResolver fr,
			HashMap<String, String> allData,
			ArrayList<ViceNumberInfo> viceNumberInfos) {
		// Only spaces are removed here, so the 12583x prefix stays visible for the checks below;
		// getNumber is applied just for the allData lookup.
		sendNumber = sendNumber.replace(" ", "");
		// 开启三级付号
		boolean oneStart = false;
		boolean twoStart = false;
		boolean threeStart = false;
		if (sendNumber != null) {
			// Nothing happens unless the normalized number is already a key in allData or the
			// number was dialed with a 12583 prefix.
			if (allData.containsKey(getNumber(sendNumber))
					|| sendNumber.startsWith("12583")) {// 本地存在已录入的数据
				// 设置1,2,3级开关
				for (ViceNumberInfo vn : viceNumberInfos) {
					if ("1".equals(vn.CallingID)) {
						oneStart = true;
					} else if ("2".equals(vn.CallingID)) {
						twoStart = true;
					} else if ("3".equals(vn.CallingID)) {
						threeStart = true;
					}
				}
				if (sendNumber != null && sendNumber.length() > 6) {
					// A "12583k" prefix with k from 1 to 3 stores level k when that level is
					// enabled, and otherwise deletes the relation. Example: "125832" +
					// "13800138000" with a level-2 entry present calls updateAndInsert with group
					// "2".
					if (sendNumber.startsWith("125831")) {
						if (oneStart) {
							updateAndInsert(sendNumber, contactId, fr, allData,
									"1", context);
						} else {
							deleteDefaultRelation(sendNumber, fr, allData);
						}
						return;
					} else if (sendNumber.startsWith("125832")) {
						if (twoStart) {
							updateAndInsert(sendNumber, contactId, fr, allData,
									"2", context);
						} else {
							deleteDefaultRelation(sendNumber, fr, allData);
						}
						return;
					} else if (sendNumber.startsWith("125833")) {
						if (threeStart) {
							updateAndInsert(sendNumber, contactId, fr, allData,
									"3", context);
						} else {
							deleteDefaultRelation(sendNumber, fr, allData);
						}
						return;
					}
				}
				// A 12583 number whose sixth character is not 1, 2 or 3 reaches here and is left
				// unchanged.
				if (!sendNumber.startsWith("12583")) {// 非付号前缀时删除已有付号
					deleteDefaultRelation(sendNumber, fr, allData);
				}
			}
		}
	}

	/**
	 * 删除默认的付号
	 * 
	 * @param sendNumber
	 * @param fr
	 * @param allData
	 */
	private static void deleteDefaultRelation(String sendNumber,
			FuHaoDBContentResolver fr, HashMap<String, String> allData) {
		// Only a relation whose stored value is something other than "0" is deleted; a missing
		// number or a "0" value leaves the table alone.
		sendNumber = getNumber(sendNumber);
		if (allData.containsKey(sendNumber) && !"0".equals(allData.get(sendNumber))) {
			fr.deleteFuHao(sendNumber);
		}
	}

	private static void updateAndInsert(String sendNumber, String contactId,
			FuHaoDBContentResolver fr, HashMap<String, String> allData,
			String group, Context context) {
		// This logs allData under the raw number, before the normalization below.
		System.out.println("data.get(number)======" + allData.get(sendNumber)
				+ ",,,,,,,,,,,group=========" + group);
		sendNumber = getNumber(sendNumber);
		// 本地如果已经存在该号码付号信息
		if (allData.get(sendNumber) != null && !"".equals(allData.get(sendNumber))) {
			if (!allData.get(sendNumber).equals(group)) {
				FuHaoBean bean = new FuHaoBean();
				bean.setCallingId(group);
				bean.setContactNumber(sendNumber);
				fr.updateVice(bean);
			} else {
				return;
			}
		} else {// 没有就新增
			// New rows use the normalized number as both number and name.
			FuHaoBean bean = new FuHaoBean();
			bean.setCallingId(group);
			bean.setContactNumber(sendNumber);
			bean.setContactName(sendNumber);
			bean.setContactId(contactId);
			fr.insert(bean);
		}
	}

	public static String getNumber1(String number) {// 取11位号码
		if (null == number) {
			return "";
		}
		number = number.replace(" ", "");
		if (number.contains("-")) {
			return number.replace("-", "");
		}
		// Same stripping as getNumber, but only for numbers longer than 11 characters, and 12520
		// is stripped at any such length. Example: "8610086" stays whole here, while getNumber
		// gives "10086".
		if (number != null && number.length() > 11) {
			if (number.startsWith("086"))
				return number.replaceFirst("086", "");
			else if(number.startsWith("+86")){
				return number.replace("+86", "");
			}
			else if(number.startsWith("86")){
				return number.replaceFirst("86", "");
			}
			else if (number.startsWith("12593"))
				return number.replaceFirst("12593", "");
			else if (number.startsWith("12520"))
				return number.replaceFirst("12520", "");
			else if (number.startsWith("125831"))
				return number.replaceFirst("125831", "");
			else if (number.startsWith("125832"))
				return number.replaceFirst("125832", "");
			else if (number.startsWith("125833"))
				return number.replaceFirst("125833", "");
		}
		return number.trim();
	}

	/**
	 * Joins with ";" the canonical address of each id in the thread's recipient_ids, or returns
	 * null when nothing is built. Each projection string carries the rest of the SELECT and ends
	 * with "--", so whatever the provider appends after the projection is commented out.
	 */
	private static String getAddressByThreadId(Context context, long threadId) {
		String address = null;
		try {
			// 先查出会话中参与人的ID
			Cursor c = context.getContentResolver().query(
					Uri.parse("content://mms/"),
					new String[] { "recipient_ids from threads where _id="
							+ threadId + " --" }, null, null, null);
			String IDs = "";
			// If several rows come back, only the last row's recipient_ids is kept.
			while (c.moveToNext()) {
				IDs = c.getString(0);
			}
			// 根据ID查出参与人的号码
			String[] ids = IDs.split(" ");
			int count = 0;
			for (int i = 0; i < ids.length; i++) {
				Cursor cur = context.getContentResolver().query(
						Uri.parse("content://mms/"),
						new String[] { " address from canonical_addresses where _id="
								+ ids[i].toString() + " --" }, null, null, null);
				String add = "";
				if (cur != null) {
					while (cur.moveToNext()) {
						add = cur.getString(cur.getColumnIndex("address"));
					}
				}
				// The first address starts the string and later ones follow a ";", which
				// findAddressByThreadID turns into "===" and reads as a group.
				if (count > 0)
					address += ";" + add;
				else
					address = add;
				count++;
				cur.close();
			}
			c.close();
		} catch (Exception e) {
			// On failure, the address built so far, or null, is returned; null sends the caller to
			// its fallbacks.
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * Reads the canonical_addresses row whose _id equals the thread id and returns its address, or
	 * null when no row matches.
	 */
	public static String getAddressByThreadIdOld(Context context, long threadId) {
		String address = null;
		Cursor c = context.getContentResolver()
				.query(Uri.parse("content://mms/"),
						new String[] { " * from canonical_addresses where _id="
								+ threadId + " --" }, null, null, null);
		if (c.moveToFirst()) {
			address = c.getString(c.getColumnIndex("address"));
		}
		c.close();
		return address;
	}

	/**
	 * 根据会话ID查找所有联系人号码
	 * 
	 * @param context
	 * @param threadId
	 * @return
	 */
	public static String[] findAddressByThreadID(Context context,
			long threadId) {
		String isGroup = "false";
		String address = getAddressByThreadId(context, threadId);
		if (address == null)
			address = getAddressByThreadIdOld(context, threadId);
		// A ";" means getAddressByThreadId joined several recipients.
		if (address != null && address.indexOf(";") > -1) {
			isGroup = "true";
			address = address.replaceAll(";", "===");
		}

		String ads = "";
		int address_counts = 0;

		// An address shaped like a printed list of maps is reduced to the text between each
		// entry's first "=" and the next ",". For example, "[{address=10086, id=1},
		// {address=10010, id=2}]" becomes "10086===10010" with the group flag set.
		if (address != null && address.contains("[{")) {
			if (address.contains("},")) {// 多个号码以 "}," 分隔
				String[] strs = address.split("},");
				for (int i = 0; i < strs.length; i++) {
					String str = strs[i];
					if (i == 0)
						ads += str.substring(str.indexOf("=") + 1,
								str.indexOf(","));
					else
						ads += "===" + str.substring(str.indexOf("=") + 1,
								str.indexOf(","));
				}
				address_counts = strs.length;
				isGroup = "true";
			} else {
				ads = address.substring(address.indexOf("=") + 1,
						address.indexOf(","));
				address_counts = 1;
			}
			// If parsing yields nothing, the original address string is kept.
			if (!ads.equals("")) {
				address = ads;
			}
			if (address_counts > 1) {
				isGroup = "true";
			}
		}
		// Both thread-table lookups returned null, so the Threads provider query is tried.
		if (address == null)
			return getAddress1(context, threadId);

		return new String[] { isGroup, address };
	}

	/**
	 * 根据会话ID查找所有联系人号码
	 * 
	 * @param context
	 * @param threadId
	 * @return
	 */
	public static String[] getAddress1(Context context, long threadId) {
		try {
			String isGroup = "false";
			String address = "";
			// Each matching row adds one address joined by "===", and more than one row marks a
			// group.
			String whereClause = " thread_id=" + threadId;
			String sortOrder = "";
			Cursor addressCursor = context.getContentResolver().query(
					Telephony.Threads.CONTENT_URI, null, whereClause, null, sortOrder);
			int address_counts = 0;
			if (addressCursor != null && addressCursor.getCount() > 0) {// 查询到记录
				while (addressCursor.moveToNext()) {
					address_counts++;
					if (address_counts > 1)
						address += "===" + addressCursor.getString(addressCursor.getColumnIndex("address"));
					else
						address = addressCursor.getString(addressCursor.getColumnIndex("address"));
					Log.e("address",
							threadId + "---");
				}
				if (address_counts > 1) {
					isGroup = "true";
				}
				if (addressCursor != null) {
					addressCursor.close();
				}
				return new String[] { isGroup, address };
			}
			// 查询不到记录则使用原有方式

			return oldFindAddressByThreadID(context, threadId);
		} catch (Exception e) {
		}

		// Any exception yields the not-group, empty-address pair.
		return new String[] { "false", "" };
	}

	public static String[] oldFindAddressByThreadID(Context context,
			long threadId) {
		try {
			String address = "";
			String isGroup = "false";
			final String AUTHORITY = "content://sms/";
			int address_counts = 0;
			Cursor cursor = context
					.getContentResolver()
					.query(Uri.parse(AUTHORITY),
							new String[] { "recipient_ids from threads where _id = "
									+ threadId + "--" }, null, null, "");

			if (cursor != null && cursor.moveToFirst()) {
				String recipient_ids = cursor.getString(0);
				// Spaces become commas so the ids fit the SQL "in (...)" clause; "3 7" gives "_id
				// in (3,7)".
				recipient_ids = recipient_ids.replace(" ", ",");

				// One query returns all addresses joined by "===" plus their count, which sets the
				// group flag unless the list-of-maps parsing below recounts it.
				Cursor addressCursor = context.getContentResolver()
						.query(Uri.parse(AUTHORITY),
								new String[] {
										"group_concat(address,'==='),count(*) as address_counts from canonical_addresses where _id in ("
												+ recipient_ids + ")--" }, null,
								null, "");
				if (addressCursor != null && addressCursor.moveToFirst()) {
					address = addressCursor.getString(0);
					if (address == null)
						address = "";
					address_counts = addressCursor.getInt(1);
					String ads = "";
					// Same list-of-maps parsing as in findAddressByThreadID.
					if (address != null && address.contains("[{")) {
						if (address.contains("},")) {
							String[] strs = address.split("},");
							for (int i = 0; i < strs.length; i++) {
								String str = strs[i];
								if (i == 0)
									ads += str.substring(str.indexOf("=") + 1,
											str.indexOf(","));
								else
									ads += "==="
											+ str.substring(str.indexOf("=") + 1,
													str.indexOf(","));
							}
							address_counts = strs.length;
						} else {
							ads = address.substring(address.indexOf("=") + 1,
									address.indexOf(","));
							address_counts = 1;
						}
						if (!ads.equals("")) {
							address = ads;
						}
					}
				}
				if (address_counts > 1) {
					isGroup = "true";
				}
				if (addressCursor != null) {
					addressCursor.close();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			// A thread with no recipient row gives {"false", ""}.
			return new String[] { isGroup, address };
		} catch (Exception e) {
		}
		return new String[] { "false", "" };
	}

	/**
	 * Rewrites data1 on every phone row whose number is srcNumber once getNumber has taken off
	 * the prefix and spaces of both. For example, "13800138000" also matches "+8613800138000",
	 * but "10086" does not match "13910086001". A null argument makes this a no-op.
	 */
	public static void changNumberByNumber(Context context, String srcNumber,
			String desNumber) {
		if (context == null || srcNumber == null || desNumber == null)
			return;

		ContentValues values = new ContentValues();
		// Every matched row gets the same trimmed desNumber, stored as given rather than
		// normalized.
		values.put("data1", desNumber.trim());
		String Where = "replace(data1,' ','') like ? AND mimetype = ?";
		// The leading % makes LIKE a suffix match on data1 with spaces removed, which finds stored
		// numbers carrying a country code or prefix. The exact getNumber comparison below then
		// drops rows that merely end in the same digits.
		String[] WhereParams = { "%"+srcNumber,
				"vnd.android.cursor.item/phone_v2" };
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "_id", "data1" }, Where, WhereParams, null);
		while (cursor != null && cursor.moveToNext()) {
			if (getNumber(cursor.getString(1)).equals(getNumber(srcNumber)))
				context.getContentResolver().update(ContactsContract.Data.CONTENT_URI,
						values, "_id = ?", new String[] { cursor.getString(0) });
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
