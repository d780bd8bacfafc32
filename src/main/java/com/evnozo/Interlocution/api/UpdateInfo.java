package com.evnozo.Interlocution.api;

import java.util.ArrayList;

/** The newest app version: its code, what changed, the download address and the app stores to try. */
public class UpdateInfo {

    private int versionCode;
    private String changes;
    private String url;
    private ArrayList<String> packages;

    public int getVersionCode() {
        return versionCode;
    }

    public String getChanges() {
        return changes;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getPackages() {
        return packages;
    }
}
