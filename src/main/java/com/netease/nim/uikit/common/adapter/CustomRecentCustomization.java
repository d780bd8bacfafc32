package com.netease.nim.uikit.common.adapter;

import com.netease.nim.uikit.business.recent.RecentCustomization;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * In the recent-contacts list a custom message shows its attachment's text.
 */
public class CustomRecentCustomization extends RecentCustomization {
    @Override
    public String getDefaultDigest(RecentContact recent) {
        if (recent.getAttachment() instanceof CustomAttachment) {
            return ((CustomAttachment) recent.getAttachment()).getText();
        }
        return super.getDefaultDigest(recent);
    }
}
