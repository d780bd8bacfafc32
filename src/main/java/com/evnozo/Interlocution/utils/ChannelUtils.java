package com.evnozo.Interlocution.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The distribution channel the build was made for. */
public class ChannelUtils {

    public static final String DEFAULT_CHANNEL = "official";

    /** The manifest's UMENG_CHANNEL meta-data, else DEFAULT_CHANNEL. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                return String.valueOf(meta.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed under its own name: the default applies
        }
        return DEFAULT_CHANNEL;
    }
}
