package com.evnozo.Interlocution.api;

import java.util.ArrayList;

/** A page of the user's redeem codes. */
public class CodeListResponse {

    private ArrayList<CodeRecord> list;

    public ArrayList<CodeRecord> getList() {
        return list;
    }

    /** A code, when it was got, what it is worth in yuan, whether it can still be used and its action text. */
    public static class CodeRecord {

        private String code;
        private String time;
        private double price;
        private boolean copyable;
        private String action;

        public String getCode() {
            return code;
        }

        public String getTime() {
            return time;
        }

        public double getPrice() {
            return price;
        }

        public boolean isCopyable() {
            return copyable;
        }

        public String getAction() {
            return action;
        }
    }
}
