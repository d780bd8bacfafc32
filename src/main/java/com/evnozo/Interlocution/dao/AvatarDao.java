package com.evnozo.Interlocution.dao;

import java.util.HashMap;
import java.util.Map;

/** Avatars of users seen in live rooms during this run, by uid. */
public class AvatarDao {

    private static final AvatarDao INSTANCE = new AvatarDao();

    private final Map<String, String> avatars = new HashMap<>();

    public static AvatarDao getInstance() {
        return INSTANCE;
    }

    public synchronized String getAvatar(String uid) {
        return avatars.get(uid);
    }

    public synchronized void putAvatar(String uid, String avatar) {
        avatars.put(uid, avatar);
    }
}
