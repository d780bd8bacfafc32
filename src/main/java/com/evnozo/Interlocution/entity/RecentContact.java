package com.evnozo.Interlocution.entity;

import java.io.Serializable;

/** A chat or call with a master: the master, what it was ("chat" or "call"), when, and how long (seconds). */
public class RecentContact implements Serializable {

    private User user;
    private String type;
    private long time;
    private int duration;

    public User getUser() {
        return user;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public int getDuration() {
        return duration;
    }

    /** The master: uid, chat account, nickname and avatar. */
    public static class User implements Serializable {
        private String uid;
        private String accid;
        private String nickname;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public String getAccid() {
            return accid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
