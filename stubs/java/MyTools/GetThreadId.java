// Stand-in for MyTools.GetThreadId (helper jar, not available): hands on to Android's
// Telephony.Threads.getOrCreateThreadId, which asks the SMS/MMS store for the conversation id.
package MyTools;

import android.content.Context;
import android.provider.Telephony;

import java.util.Set;

public class GetThreadId {

	public static long getOrCreateThreadId(Context context, String recipient) {
		return Telephony.Threads.getOrCreateThreadId(context, recipient);
	}

	public static long getOrCreateThreadId(Context context, Set<String> recipients) {
		return Telephony.Threads.getOrCreateThreadId(context, recipients);
	}
}
