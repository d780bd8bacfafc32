/*
 * Runs two server calls in a chain. First postQuestion is called with the question's content; if
 * it returns a post id, createAskOrder follows with that id and the question's price, coupon and
 * source. The success event is posted only when both ids come back; any missing extra, error or
 * empty id goes to fail. Each path ends in stopSelf with its own startId, so one finished start
 * does not stop the service while a later start is still running.
 */
package com.evnozo.Interlocution.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.ForumEntity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a question (extra ForumEntity) and the order paying for it, then tells the pay sheet by
 * EventBus: "updatepost" with postId and orderId, or "UPDATEPOST_FAIL".
 */
public class PostForumService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ForumEntity forum = intent == null ? null : (ForumEntity) intent.getSerializableExtra("ForumEntity");
        // A null intent or a missing question still posts the failure event, so the listener is
        // told.
        if (forum == null) {
            fail(startId);
            return START_NOT_STICKY;
        }
        // If the extra is absent, the order is made as coming from tarot.
        final boolean fromTarot = intent.getBooleanExtra("fromTarot", true);
        ApiClient.postQuestion(forum.getContent(), new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                String postId = data == null ? "" : data.getString("post_id");
                if (postId.isEmpty()) {
                    fail(startId);
                    return;
                }
                createOrder(postId, forum, fromTarot, startId);
            }

            @Override
            public void onError(ApiException e) {
                fail(startId);
            }
        });
        // Returns at once; the calls finish later and stop the service themselves.
        return START_NOT_STICKY;
    }

    private void createOrder(final String postId, ForumEntity forum, boolean fromTarot, final int startId) {
        ApiClient.createAskOrder(postId, forum.getPrice(), forum.getCouponId(), fromTarot, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                String orderId = data == null ? "" : data.getString("order_id");
                if (orderId.isEmpty()) {
                    fail(startId);
                    return;
                }
                try {
                    // The success event is built as JSON and turned into an ApiResponse through
                    // ApiResponse.parse, which is the same type the failure event uses.
                    JSONObject event = new JSONObject().put("type", "updatepost").put("postId", postId).put("orderId", orderId);
                    EventBus.getDefault().post(ApiResponse.parse(event.toString()));
                } catch (JSONException e) {
                    EventBus.getDefault().post(new ApiResponse("UPDATEPOST_FAIL"));
                }
                stopSelf(startId);
            }

            @Override
            public void onError(ApiException e) {
                fail(startId);
            }
        });
    }

    private void fail(int startId) {
        EventBus.getDefault().post(new ApiResponse("UPDATEPOST_FAIL"));
        stopSelf(startId);
    }
}
