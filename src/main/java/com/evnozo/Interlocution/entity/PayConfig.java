package com.evnozo.Interlocution.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a paid call or link-mic costs and what is left: remainSeconds of talk, status (1 under a
 * minute left, 2 under three minutes, 3 no balance, 4 ended), code and message of a check, and the
 * recharge tiles to offer when the balance runs low (payOptions for calls, payData for link-mic).
 */
public class PayConfig implements Serializable {

    private ArrayList<PriceItem> payOptions;
    private ArrayList<PriceItem> payData;
    private int remainSeconds;
    private int status;
    private int code;
    private String message;

    public PayConfig() {
    }

    public ArrayList<PriceItem> getPayOptions() {
        return payOptions;
    }

    public void setPayOptions(ArrayList<PriceItem> payOptions) {
        this.payOptions = payOptions;
    }

    public ArrayList<PriceItem> getPayData() {
        return payData;
    }

    public void setPayData(ArrayList<PriceItem> payData) {
        this.payData = payData;
    }

    public int getRemainSeconds() {
        return remainSeconds;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
