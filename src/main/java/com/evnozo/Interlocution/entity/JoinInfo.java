package com.evnozo.Interlocution.entity;

import java.util.ArrayList;

/**
 * The reply to a link-mic request: status ("0" granted, "7" not enough balance), the seconds the
 * user can talk, the price (cents a minute), the channel, a message and recharge tiles.
 */
public class JoinInfo {

    private ArrayList<PriceItem> payData;
    private String status;
    private int remainSeconds;
    private int price;
    private String channel;
    private String message;

    public ArrayList<PriceItem> getPayData() {
        return payData;
    }

    public String getStatus() {
        return status;
    }

    public int getRemainSeconds() {
        return remainSeconds;
    }

    public int getPrice() {
        return price;
    }

    public String getChannel() {
        return channel;
    }

    public String getMessage() {
        return message;
    }
}
