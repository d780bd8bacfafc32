package com.evnozo.Interlocution.calendar;

/** Chinese numerals for dates. */
public class NumberUtils {

    private static final char[] DIGITS = {'〇', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    /** A number written digit by digit, as years are: 2024 gives "二〇二四". */
    public static String toChineseNumber(int number) {
        String digits = String.valueOf(Math.abs(number));
        StringBuilder sb = new StringBuilder(number < 0 ? "负" : "");
        for (int i = 0; i < digits.length(); i++) {
            sb.append(DIGITS[digits.charAt(i) - '0']);
        }
        return sb.toString();
    }
}
