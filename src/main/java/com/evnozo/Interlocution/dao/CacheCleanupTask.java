package com.evnozo.Interlocution.dao;

import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.utils.CacheDirUtils;
import com.evnozo.Interlocution.utils.PrefUtils;

import java.io.File;

/** Deletes the app's temporary photo files on a worker thread and stores the time of the cleanup. */
public class CacheCleanupTask {

    private final long time;

    public CacheCleanupTask(long time) {
        this.time = time;
    }

    public void execute() {
        new Thread(() -> {
            File[] files = new File(CacheDirUtils.PHOTO_DIR).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            PrefUtils.setLastCleanupTime(MyApplication.getInstance(), time);
        }).start();
    }
}
