/*
 * Holds the signed-in account's identity, token, contact details, login method and its bound
 * social accounts, read and written through plain getters and setters. The bindings list is
 * created on the first addBinding, so getBindings can return null before that.
 */
package com.evnozo.Interlocution.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

/** The signed-in account, as the server returns it and as it is kept on the device. */
public class Account2 {

    private int uid;
    private String token;
    private String phone;
    private String email;
    private int emailStatus;
    private ArrayList<BirthBinding> bindings;
    private String passwordHash;
    private String userName;
    private boolean loggedIn;
    private int loginType;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Signed in only while a token is held. */
    public boolean isLoggedIn() {
        // Derived from the token alone: a null or empty token means signed out, whatever
        // setLoggedIn stored.
        return !TextUtils.isEmpty(token);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean hasPhone() {
        return !TextUtils.isEmpty(phone);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    /**
     * May be null when no binding has been added or read in; callers must check before looping.
     */
    public ArrayList<BirthBinding> getBindings() {
        return bindings;
    }

    public void addBinding(BirthBinding binding) {
        // The list is created lazily, so the first add works on an account that has no list yet.
        if (bindings == null) {
            bindings = new ArrayList<>();
        }
        bindings.add(binding);
    }

    /** Removes every binding of the type. */
    public void removeBinding(int type) {
        if (bindings == null) {
            return;
        }
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would cause during the loop. For example, bindings of types [1, 3, 1] with
        // type 1 leave [3].
        for (Iterator<BirthBinding> it = bindings.iterator(); it.hasNext(); ) {
            if (it.next().getType() == type) {
                it.remove();
            }
        }
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
