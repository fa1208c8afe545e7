package com.cynovik.guide.manager;

import android.content.Context;
import android.util.Log;

/**
 * Usage events; there is no analytics library, so they go to the log.
 */
public final class EventUtil {
    private static final String TAG = "EventUtil";

    private EventUtil() {
    }

    public static void logSearch(Context context, String text) {
        Log.i(TAG, "search: " + text);
    }
}
