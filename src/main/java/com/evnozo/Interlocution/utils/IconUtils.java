package com.evnozo.Interlocution.utils;

import android.widget.ImageView;

import com.evnozo.Interlocution.R;

/** The bottom bar's icons and the address its "activity" button opens. */
public class IconUtils {

    private static final IconUtils INSTANCE = new IconUtils();

    public static IconUtils getInstance() {
        return INSTANCE;
    }

    /** The address from the server's config settings ("activity_url"); "" when none. */
    public String getActivityUrl() {
        return PrefUtils.getConfigSetting("activity_url");
    }

    /** Shows the tab's icon for key, selected or not. */
    public void setTabIcon(ImageView view, boolean selected, String key) {
        int icon;
        switch (key) {
            case "home":
                icon = selected ? R.drawable.tab_home_selected : R.drawable.tab_home;
                break;
            case "birth":
                icon = selected ? R.drawable.tab_birth_selected : R.drawable.tab_birth;
                break;
            case "divine":
                icon = selected ? R.drawable.tab_divine_selected : R.drawable.tab_divine;
                break;
            case "gift":
                icon = selected ? R.drawable.tab_gift_selected : R.drawable.tab_gift;
                break;
            case "center":
                icon = selected ? R.drawable.tab_center_selected : R.drawable.tab_center;
                break;
            case "activity":
                icon = selected ? R.drawable.tab_activity_selected : R.drawable.tab_activity;
                break;
            default:
                return;
        }
        view.setImageResource(icon);
    }
}
