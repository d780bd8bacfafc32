// Stand-in for the NIM UIKit: the recent-contacts customization.
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.business.recent.RecentCustomization;

public class NimUIKitImpl {
    private static RecentCustomization recentCustomization = new RecentCustomization();

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization;
    }

    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }
}
