package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.PriceItem;

import java.util.ArrayList;

/** The price tiles of a pay scene and the notice link shown after paying. */
public class PriceListResponse {

    private String notice;
    private ArrayList<PriceItem> items = new ArrayList<>();

    public String getNotice() {
        return notice;
    }

    public ArrayList<PriceItem> getItems() {
        return items;
    }

    /** Makes item the only selected tile. */
    public void select(PriceItem item) {
        for (PriceItem each : items) {
            each.setSelected(each == item);
        }
    }
}
