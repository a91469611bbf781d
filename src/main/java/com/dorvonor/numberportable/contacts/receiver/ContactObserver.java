/*
 * Content observer whose only action on any change is to raise the static isContactChange flag;
 * nothing here resets it.
 */
package com.dorvonor.numberportable.contacts.receiver;

import android.database.ContentObserver;
import android.os.Handler;

public class ContactObserver extends ContentObserver {
	public static boolean isContactChange = false;
	public ContactObserver(Handler handler) {
		super(handler);
	}
	@Override
	public void onChange(boolean selfChange) {
		isContactChange = true;
	}
}
