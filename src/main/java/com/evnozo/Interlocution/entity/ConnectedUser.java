package com.evnozo.Interlocution.entity;

/** A user present in a live room, as the viewer list shows them; two are equal when their uids are. */
public class ConnectedUser {

    private int uid;
    private String avatar;
    private boolean police;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isPolice() {
        return police;
    }

    public void setPolice(boolean police) {
        this.police = police;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConnectedUser && ((ConnectedUser) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return uid;
    }
}
