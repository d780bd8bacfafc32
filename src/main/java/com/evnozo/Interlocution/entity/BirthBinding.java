/*
 * Describes one social account bound to the user: which network it is, and the account, names and
 * tokens it returned. Account2 keeps a list of these and removes them by type.
 */
package com.evnozo.Interlocution.entity;

/** A social account bound to the user's account. */
public class BirthBinding {

    // The values follow SnsClientFactory.create: 0 is Weibo and 2 is Renren.
    public static final int TYPE_WEIBO = 0;
    public static final int TYPE_QQ = 1;
    public static final int TYPE_RENREN = 2;
    public static final int TYPE_WEIXIN = 3;

    /**
     * Expected to be one of the TYPE_ constants; Account2.removeBinding matches on this value, so
     * a new kind of network needs its own constant.
     */
    private int type;
    private String account;
    private String token;
    private String nickname;
    private String openId;
    private String accessToken;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
