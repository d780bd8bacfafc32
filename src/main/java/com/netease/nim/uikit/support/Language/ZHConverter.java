package com.netease.nim.uikit.support.Language;

import android.icu.text.Transliterator;

/** Converts Chinese text between the simplified and the traditional script. */
public class ZHConverter {

    public static final int TRADITIONAL = 0;
    public static final int SIMPLIFIED = 1;

    /** text in the traditional script (TRADITIONAL) or the simplified one (SIMPLIFIED). */
    public static String convert(String text, int converterType) {
        if (text == null) {
            return null;
        }
        String id = converterType == TRADITIONAL ? "Hans-Hant" : "Hant-Hans";
        return Transliterator.getInstance(id).transliterate(text);
    }
}
