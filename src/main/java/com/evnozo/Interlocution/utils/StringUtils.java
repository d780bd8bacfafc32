/*
 * Empty checks hand off to TextUtils, phone numbers are matched against one anchored pattern, and
 * numbers and dates are formatted with a fixed US locale. formatFloat widens its float to double
 * and goes through formatDecimal, which rounds with BigDecimal.
 */
package com.evnozo.Interlocution.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** String checks and formats. */
public class StringUtils {

    /**
     * Anchored: a 1, then a digit from 3 to 9, then nine more digits, so exactly 11 digits; spaces
     * or a leading plus sign fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /** A mainland mobile number: 11 digits from 13 to 19. */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** At most two decimals, no trailing zeros: 0.50 gives "0.5". */
    public static String formatFloat(float value) {
        return formatDecimal(value);
    }

    /** Money with two decimals: 12.5 gives "12.50". */
    public static String formatAmount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** "2024-02-10". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The value as text; null gives "". */
    public static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static String formatDecimal(double value) {
        // BigDecimal.valueOf works from the double's shortest decimal text, so 0.125 rounds half
        // up to 0.13, and stripTrailingZeros turns 0.50 into 0.5.
        BigDecimal d = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        // For 100.00 the stripped value is 1E+2 with scale -2; this branch resets it to scale 0
        // and prints "100".
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }
}
