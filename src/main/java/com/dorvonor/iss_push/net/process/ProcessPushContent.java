/*
 * Dispatches a received frame to a handler class chosen by its command code, creating a new
 * handler for each frame; null frames and unknown codes are ignored.
 */
package com.dorvonor.iss_push.net.process;

import android.content.Context;

import com.dorvonor.iss_push.entity.Protocol;

public class ProcessPushContent {

	public ProcessPushContent() {

	}

	public void process(Context context, Protocol protocol) {
		if (protocol != null) {
			switch (protocol.command) {
			case 0:
				new Process_PUSH_AFFIRM().process(context, protocol);
				break;
			// Written in hex with the top bit set, these codes are negative ints in Java and still
			// match as ordinary case constants.
			case 0x80000001:
				new Process_PUSH_CONNECT_RESP().process(context, protocol);
				break;
			case 3:
				new Process_PUSH_INFORMATION().process(context, protocol);
				break;
			case 4:
				new Process_PUSH_NOTFICATION().process(context, protocol);
				break;
			case 5:
				new Process_PUSH_MESSAGE().process(context, protocol);
				break;
			case 6:
				new Process_PUSH_ATTACHMENT().process(context, protocol);
				break;
			case 0x80000007:
				new Process_PUSH_FEEDBACK_RESP().process(context, protocol);
				break;
			}
		}
	}

}
