/*
 * Gives the IM SDK's start-up options: a new default SDKOptions, without using the context.
 */
package com.evnozo.Interlocution.utils;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

/**
 * The IM SDK's start-up options.
 */
public class NimConfig {
    public static SDKOptions buildOptions(Context context) {
        return new SDKOptions();
    }
}
