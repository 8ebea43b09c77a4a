/*
 * Date formatting helper for the photocolle package.
 */
package com.brivelor.sdk.photocolle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class MiscUtils {

    /**
     * The date as UTC text, e.g. "2015-03-01T12:00:00Z".
     */
    static String formatAsUTC(Date date) {
        // Built per call because SimpleDateFormat holds mutable state; Locale.US keeps the digits
        // ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without this the device's zone would be printed under the literal Z suffix.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
