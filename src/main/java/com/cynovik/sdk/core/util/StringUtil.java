/*
 * Thin wrapper delegating case-insensitive comparison to Apache Commons Lang's StringUtils.
 */
package com.cynovik.sdk.core.util;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
    // null-safe, nulls first
    public static int compareIgnoreCase(String a, String b) {
        return StringUtils.compareIgnoreCase(a, b);
    }
}
