package com.evnozo.Interlocution.dao;

import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.utils.PrefUtils;

/**
 * How many birthdays the app keeps: the stored profile's own. The count is worked out on first
 * use and again after refresh().
 */
public class BirthCountDao {

    public enum QueryType {
        OPER_ALL
    }

    private static final BirthCountDao INSTANCE = new BirthCountDao();

    private long count = -1;

    public static BirthCountDao getInstance() {
        return INSTANCE;
    }

    public synchronized long count(QueryType type) {
        if (count < 0) {
            count = PrefUtils.getUserInfo(MyApplication.getInstance()).hasBirthday() ? 1 : 0;
        }
        return count;
    }

    /** The stored birthdays changed: count again on next use. */
    public synchronized void refresh() {
        count = -1;
    }
}
