package com.evnozo.Interlocution.api;

/**
 * Result of one ApiClient or NetworkManager request. onStart runs on the caller's thread before
 * the request is sent; onSuccess and onError run on the main thread.
 */
public interface ApiCallback<T> {

    void onStart();

    void onSuccess(int requestId, T data);

    void onError(ApiException e);
}
