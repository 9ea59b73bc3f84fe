/*
 * Answers device-class questions from the current resource configuration, turns HTML into styled
 * text, formats the saved login's expiry for display and narrows a long to an int without
 * wrapping. Every helper is static and keeps no state, and only getExpiryDate reads shared state,
 * through UserSession.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.data.UserSession;

/**
 * Device and formatting helpers.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isTvDevice(Context context) {
        // uiMode also carries night-mode bits, so only the type bits are compared, and a
        // television in night mode still matches.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTablet(Context context) {
        // The threshold applies to the smaller side in dp, so rotation does not change it: 599
        // gives false and 600 gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The saved login's expiry as a date, or null without one. */
    public static String getExpiryDate(Context context) {
        String expiry = UserSession.Companion.getExpiry();
        if (expiry == null || expiry.isEmpty()) {
            return null;
        }
        try {
            // The saved value is in seconds and is scaled by 1000 to the milliseconds Date
            // expects; a non-numeric value such as "abc" yields null instead of throwing.
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                    .format(new Date(Long.parseLong(expiry) * 1000L));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value, held within the int range. */
    public static int longToInt(long value) {
        // Values outside the range stop at its ends, so 3,000,000,000 becomes 2,147,483,647 rather
        // than wrapping negative.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
