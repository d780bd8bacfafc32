package com.evnozo.Interlocution.entity;

import org.litepal.crud.LitePalSupport;

/** A remark name the signed-in user gave another user (useId), kept on the device. */
public class MarkNickName extends LitePalSupport {

    private int useId;
    private String nickname;

    public int getUseId() {
        return useId;
    }

    public void setUseId(int useId) {
        this.useId = useId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
