// Stand-in for the Umeng push SDK (com.umeng.message.UTrack, jar not available):
// records the tracked message clicks in memory and sends nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UTrack {

	private static UTrack instance;

	/** msg_id of every tracked click. */
	public final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		clicks.add(msg.msg_id);
	}
}
