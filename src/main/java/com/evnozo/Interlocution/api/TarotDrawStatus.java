package com.evnozo.Interlocution.api;

/** The user's tarot draws in a channel event: count made of total allowed. */
public class TarotDrawStatus {

    private int count;
    private int total;

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }
}
