// Stand-in for the NIM UIKit: the text shown for a recent contact.
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public class RecentCustomization {
    public String getDefaultDigest(RecentContact recent) {
        return recent.getContent();
    }
}
