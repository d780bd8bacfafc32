package com.evnozo.Interlocution.utils;

import android.content.Context;

import com.evnozo.Interlocution.MyApplication;

import java.io.File;

/** Folders for files the app makes (photos to crop and upload); each path ends with "/". */
public class CacheDirUtils {

    public static final String rootDir = root();
    public static final String PHOTO_DIR = rootDir + "photo/";

    private static String root() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return dir.getAbsolutePath() + "/";
    }
}
