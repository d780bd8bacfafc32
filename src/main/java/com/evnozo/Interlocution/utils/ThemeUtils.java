package com.evnozo.Interlocution.utils;

import android.content.Context;

import com.evnozo.Interlocution.R;

/** The theme screens set on themselves. */
public class ThemeUtils {

    public static int getThemeId(Context context) {
        return R.style.AppTheme;
    }
}
