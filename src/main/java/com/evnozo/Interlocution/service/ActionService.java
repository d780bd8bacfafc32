package com.evnozo.Interlocution.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evnozo.Interlocution.action.ActionData;
import com.evnozo.Interlocution.utils.DensityUtils;

/** Runs the action of a tapped push message (extra "action", an ActionData): opens its link. */
public class ActionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ActionData action = intent == null ? null : (ActionData) intent.getSerializableExtra("action");
        if (action != null) {
            DensityUtils.openLink(this, action.getUri());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
