package com.evnozo.Interlocution.api;

import java.util.ArrayList;

/** A page of the user's wallet bills. */
public class DetailListResponse {

    private ArrayList<DetailRecord> list;

    public ArrayList<DetailRecord> getList() {
        return list;
    }

    /** One bill: what it was, when, and the amount signed "+" (in) or "-" (out). */
    public static class DetailRecord {

        private String title;
        private String desc;
        private String time;
        private String price;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getTime() {
            return time;
        }

        public String getPrice() {
            return price;
        }
    }
}
