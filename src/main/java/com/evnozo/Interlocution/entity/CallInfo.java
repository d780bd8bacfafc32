package com.evnozo.Interlocution.entity;

import java.util.ArrayList;

/**
 * A placed voice call: status (0 placed; 3 balance too low, with payOptions; others refused, with
 * message), the channel, the caller's and callee's RTC tokens, how often to re-check the balance
 * (pollInterval, seconds) and the caller's spending level for the callee's screen.
 */
public class CallInfo {

    private ArrayList<PriceItem> payOptions;
    private String token;
    private String channelName;
    private String toToken;
    private int status;
    private String message;
    private int userConsumptionLevel;
    private String allConsumptionImg;
    private int pollInterval;

    public ArrayList<PriceItem> getPayOptions() {
        return payOptions;
    }

    public String getToken() {
        return token;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getToToken() {
        return toToken;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getUserConsumptionLevel() {
        return userConsumptionLevel;
    }

    public String getAllConsumptionImg() {
        return allConsumptionImg;
    }

    public int getPollInterval() {
        return pollInterval;
    }
}
