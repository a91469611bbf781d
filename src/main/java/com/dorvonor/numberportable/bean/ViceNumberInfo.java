/*
 * Holds one vice number's calling id, number, nicknames, prefix, status, profile, business status
 * and timing fields, and names its database columns in ViceNumberInofColumns.
 */
package com.dorvonor.numberportable.bean;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 副号信息
 * 
 */
public class ViceNumberInfo implements Serializable {
	private static final long serialVersionUID = 4784818889962231814L;

	public String CallingID = "";
	public String Number = "";
	public String NickName = "";
	public String NewNickName = "";
	public String CallingPfx = "";
	public boolean Status = false;
	public int ProfileID = 0;
	public String bussinessStatus = "0";
	public long time = 0L;
	public int VLRChanged = 0;
	public boolean isChecked = false;
	/**
	 * 激活副号状态
	 */
	public int state = 0;
	public long ontime = 0;// 生效时间
	public long offtime = 0;// 失效时间

	public ViceNumberInfo getCopy() {
		// Copies eight fields: CallingID, Number, NickName, CallingPfx, Status, ProfileID,
		// bussinessStatus and time; NewNickName, VLRChanged, isChecked, state, ontime and offtime
		// keep their defaults in the copy.
		ViceNumberInfo viceNumberInof = new ViceNumberInfo();

		viceNumberInof.CallingID = CallingID;
		viceNumberInof.Number = Number;
		viceNumberInof.NickName = NickName;
		viceNumberInof.CallingPfx = CallingPfx;
		viceNumberInof.Status = Status;
		viceNumberInof.ProfileID = ProfileID;
		viceNumberInof.bussinessStatus = bussinessStatus;
		viceNumberInof.time = time;

		return viceNumberInof;
	}

	// 列名类
	public static class ViceNumberInofColumns implements BaseColumns {
		/**
		 * Each value equals the name of the field it stores; _ID comes from BaseColumns.
		 */
		public static String CALLINGID = "CallingID";
		public static String NUMBER = "Number";
		public static String NICKNAME = "NickName";
		public static String CALLINGPFX = "CallingPfx";
		public static String STATUS = "Status";
		public static String PROFILEID = "ProfileID";
		public static String BUSSNESSSTATUS = "bussinessStatus";
		public static String TIME = "time";
		public static String VLRChanged = "VLRChanged";

	}
}
