package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.FestivalItem;

import java.util.ArrayList;

/** The festival list of the server. */
public class FestivalListResponse {

    private ArrayList<FestivalItem> festivals;

    public ArrayList<FestivalItem> getFestivals() {
        return festivals;
    }
}
