/*
 * Passes the config request straight to ApiClient, which reports back through the given callback.
 */
package com.evnozo.Interlocution.utils;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.AppConfig;

/** Loads the server's app config. */
public class ConfigLoader {

    public static void load(ApiCallback<AppConfig> callback) {
        ApiClient.getAppConfig(callback);
    }
}
