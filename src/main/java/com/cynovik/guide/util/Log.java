/*
 * Forwards error logging to android.util.Log under the same tag and message.
 */
package com.cynovik.guide.util;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
