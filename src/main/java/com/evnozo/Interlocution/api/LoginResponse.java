package com.evnozo.Interlocution.api;

import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.entity.UserInfo;

/** A login's reply: the account, the user's state, the token and the profile. */
public class LoginResponse {

    private Account2 account;
    private User user;
    private boolean newUser;
    private Profile profile;
    private String token;

    /** The user's state: status 1 with a url means the user must first open that page. */
    public static class User {
        private int uid;
        private int status;
        private String url;

        public int getUid() {
            return uid;
        }

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public boolean isValid() {
            return uid > 0;
        }
    }

    /** The profile held by the server; complete once nickname, gender and birthday are set. */
    public static class Profile extends UserInfo {
        private boolean complete;

        public boolean isComplete() {
            return complete;
        }
    }

    public Account2 getAccount() {
        return account;
    }

    public User getUser() {
        return user == null ? new User() : user;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public Profile getProfile() {
        return profile == null ? new Profile() : profile;
    }

    public String getToken() {
        return token;
    }
}
