/*
 * post does the core work: it numbers the request, calls onStart on the caller's thread, resolves
 * the URL through ApiClient, and runs send and then the parser on a pooled thread. deliver then
 * posts onSuccess or onError to the main looper. The two request overloads only turn a missing
 * body or a JsonRequest into the JSONObject that post takes. Every send first calls refresh, so
 * the headers carry the account stored when the request goes out.
 */
package com.evnozo.Interlocution.network;

import android.os.Handler;
import android.os.Looper;

import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.parser.ResponseParser;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends JSON POST requests to the app's server on a worker thread and hands the parsed reply to
 * the callback on the main thread. The signed-in user's uid and token go in the headers.
 */
public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    /**
     * A cached pool gives each concurrent request its own thread, so requests are not queued
     * behind one another and replies may arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger requestIds = new AtomicInteger();
    /**
     * These fields are volatile because refresh writes them from worker threads and from whatever
     * thread calls it directly.
     */
    private volatile String uid = "";
    private volatile String token = "";

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /** Reads the signed-in user again, after a login or a logout. */
    public void refresh() {
        Account2 account = PrefUtils.getCurrentUser(MyApplication.getInstance());
        // With no signed-in account, both headers are sent as empty strings; a null token on its
        // own also becomes empty.
        uid = account == null ? "" : String.valueOf(account.getUid());
        token = account == null || account.getToken() == null ? "" : account.getToken();
    }

    public <T> void request(String url, ResponseParser parser, ApiCallback<T> callback) {
        post(url, null, parser, callback);
    }

    public <T> void request(String url, JsonRequest body, ResponseParser parser, ApiCallback<T> callback) {
        post(url, body == null ? null : body.toJson(), parser, callback);
    }

    public <T> void post(String url, JSONObject body, ResponseParser parser, ApiCallback<T> callback) {
        // Ids start at 1 and are handed back with onSuccess, so a caller can tell its replies
        // apart.
        int requestId = requestIds.incrementAndGet();
        if (callback != null) {
            callback.onStart();
        }
        String target = ApiClient.resolve(url);
        String payload = body == null ? "{}" : body.toString();
        executor.execute(() -> {
            Object result;
            ApiException error = null;
            try {
                String reply = send(target, payload);
                result = parser.parse(reply);
            } catch (ApiException e) {
                result = null;
                error = e;
            } catch (Exception e) {
                result = null;
                error = new ApiException(ApiException.PARSE_ERROR, "数据解析失败");
            }
            deliver(callback, requestId, result, error);
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(ApiCallback<T> callback, int requestId, Object result, ApiException error) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(requestId, (T) result);
            }
        });
    }

    private String send(String target, String payload) throws ApiException {
        refresh();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Uid", uid);
            connection.setRequestProperty("X-Token", token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, which may be null and then
            // gives an empty reply.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : readAll(in);
            if (status >= 400) {
                JSONObject error = reply.isEmpty() ? new JSONObject() : new JSONObject(reply);
                // The server's code and msg are used when the error body has them; otherwise the
                // HTTP status and a generic message are used, so a 500 with an empty body yields
                // code 500. A body that isn't JSON makes the JSONObject constructor throw, which
                // ends in NETWORK_ERROR below.
                throw new ApiException(error.optInt("code", status), error.optString("msg", "请求失败"));
            }
            return reply;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(ApiException.NETWORK_ERROR, "网络连接失败，请稍后重试");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. The stream is closed
            // by the try block, and the bytes are decoded as UTF-8.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
