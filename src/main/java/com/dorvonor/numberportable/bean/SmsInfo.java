/*
 * Carries a message entry's thread id, count, body, address, date, row id and an optional
 * ThreadMsgBean between Android components as a Parcelable. CREATOR rebuilds it through the Parcel
 * constructor, which must read the fields in exactly the order writeToParcel writes them.
 */
package com.dorvonor.numberportable.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsInfo implements Parcelable {
	public int threadId = -1;
	public int count = 0;
	public String body = "";
	public String address = "";
	public long date = 0;
	public ThreadMsgBean tmb = null;
	public int _id = 0;

	public SmsInfo() {
		tmb = null;
	}

	public SmsInfo(Parcel pc) {
		this.threadId = pc.readInt();
		this.count = pc.readInt();
		this.body = pc.readString();
		this.address = pc.readString();
		this.date = pc.readLong();
		this.tmb = (ThreadMsgBean) pc.readSerializable();
		this._id = pc.readInt();
	}

	public static final Creator<SmsInfo> CREATOR = new Creator<SmsInfo>() {

		@Override
		public SmsInfo[] newArray(int size) {
			return new SmsInfo[size];
		}

		@Override
		public SmsInfo createFromParcel(Parcel pc) {
			return new SmsInfo(pc);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor; tmb travels through Java
		// serialization.
		dest.writeInt(this.threadId);
		dest.writeInt(this.count);
		dest.writeString(this.body);
		dest.writeString(this.address);
		dest.writeLong(this.date);
		dest.writeSerializable(this.tmb);
		dest.writeInt(this._id);
	}

}
