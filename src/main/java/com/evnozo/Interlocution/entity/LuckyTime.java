package com.evnozo.Interlocution.entity;

/** A lucky hour of the new-year reading: the time span and what it is good for. */
public class LuckyTime {

    private String time;
    private String desc;

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }
}
