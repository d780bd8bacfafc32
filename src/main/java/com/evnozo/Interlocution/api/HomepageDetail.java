package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.HomepageEntity;

import java.util.ArrayList;

/** A user's page beyond the profile: chat account, whether the viewer follows them, fans, and their entries. */
public class HomepageDetail {

    private String accid;
    private boolean followed;
    private int fans;
    private ArrayList<HomepageEntity> entities;

    public String getAccid() {
        return accid;
    }

    public boolean isFollowed() {
        return followed;
    }

    public int getFans() {
        return fans;
    }

    public ArrayList<HomepageEntity> getEntities() {
        return entities;
    }
}
