/*
 * Keeps one SyncAdapter per process in a static field, built in onCreate under a lock on the
 * class, and returns its binder from onBind. onPerformSync hands each sync to EventTracker.sync
 * with the application context.
 */
package com.evnozo.Interlocution.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.evnozo.analytics.EventTracker;

/**
 * The sync adapter of the app's sync account (authority com.evnozo.Interlocution.provider): each
 * periodic sync closes the current batch of analytics records.
 */
public class SyncService extends Service {

    /**
     * Static so that every service instance shares one adapter; the synchronized null check
     * ensures only one is built.
     */
    private static SyncAdapter adapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SyncService.class) {
            if (adapter == null) {
                adapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter {

        SyncAdapter(Context context) {
            // Passing true lets the framework handle initialize requests itself by marking the
            // account syncable.
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient provider, SyncResult syncResult) {
            EventTracker.sync(getContext());
        }
    }
}
