package com.dorvonor.numberportable.provider;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class MediaProvider {

    /**
     * Returns "" when RingtoneManager yields no ringtone for the URI.
     */
    public static String getMediaName(Context context, String mediaUri) {
        Uri uri = Uri.parse(mediaUri);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            return ringtone.getTitle(context);
        }
        return "";
    }

}
