package com.evnozo.Interlocution.utils.GooglePay;

import org.litepal.crud.LitePalSupport;

/**
 * A Google Play purchase the server has not confirmed yet, kept on the device to be sent again:
 * the purchase JSON, its token, why it failed and the user it belongs to.
 */
public class LocalJsonBean extends LitePalSupport {

    private String json;
    private String token;
    private String failDetail;
    private String uid;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFailDetail() {
        return failDetail;
    }

    public void setFailDetail(String failDetail) {
        this.failDetail = failDetail;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
