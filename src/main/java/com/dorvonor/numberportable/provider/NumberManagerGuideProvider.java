package com.dorvonor.numberportable.provider;

import android.content.Context;
import android.content.SharedPreferences;

public class NumberManagerGuideProvider {

    private static final String SHARED_NAME = "number_mg_data";

    private static final String KEY = "isfirst";

    /**
     * A null k falls back to "isfirst". Returns true once per key, because the call itself stores
     * false.
     */
    public static boolean isFirst(Context context, String k) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_NAME,
                Context.MODE_PRIVATE);
        boolean isFirst = shared
                .getBoolean((k == null ? KEY : k), true);
        if (isFirst) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean((k == null ? KEY : k), false);
            editor.commit();
        }

        return isFirst;
    }
    
    public static boolean isFirst(Context context) {
        return isFirst(context, null);
    }

}
