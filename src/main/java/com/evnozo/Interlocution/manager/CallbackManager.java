package com.evnozo.Interlocution.manager;

import android.os.Handler;
import android.os.Looper;

import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.entity.ChannelEvent;
import com.evnozo.Interlocution.utils.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the event the app's channel runs. The first request asks the server, and every
 * listener that asks meanwhile gets the same answer; a known event is handed out on the next turn
 * of the main looper, like an answer from the server.
 */
public class CallbackManager {

    public interface CallbackListener {
        void onStart();

        /** The channel's event, or null when it runs none. */
        void onSuccess(ChannelEvent event);

        void onError(ApiException e);
    }

    private static final CallbackManager INSTANCE = new CallbackManager();

    private ChannelEvent event;
    private final List<CallbackListener> waiting = new ArrayList<>();

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public void request(CallbackListener listener) {
        listener.onStart();
        if (event != null) {
            ChannelEvent known = event;
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(known));
            return;
        }
        waiting.add(listener);
        if (waiting.size() > 1) {
            return;
        }
        ApiClient.getChannelEvent(ChannelUtils.getChannel(MyApplication.getInstance()), new ApiCallback<ChannelEvent>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ChannelEvent data) {
                event = data != null && data.getId() != null ? data : null;
                for (CallbackListener waiter : takeWaiting()) {
                    waiter.onSuccess(event);
                }
            }

            @Override
            public void onError(ApiException e) {
                for (CallbackListener waiter : takeWaiting()) {
                    waiter.onError(e);
                }
            }
        });
    }

    private List<CallbackListener> takeWaiting() {
        List<CallbackListener> list = new ArrayList<>(waiting);
        waiting.clear();
        return list;
    }
}
