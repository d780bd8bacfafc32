package com.evnozo.analytics.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evnozo.Interlocution.utils.ChannelUtils;

/** What the build's channel sets: its id and the link to open on first start; the app's version. */
public class ChannelHelper {

    public static String getChannelId(Context context) {
        return ChannelUtils.getChannel(context);
    }

    /** The manifest's LAUNCH_URI meta-data, or "" when the channel sets none. */
    public static String getLaunchUri(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("LAUNCH_URI") != null) {
                return info.metaData.getString("LAUNCH_URI");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed under its own name: no launch link
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
