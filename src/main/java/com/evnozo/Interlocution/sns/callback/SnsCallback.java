package com.evnozo.Interlocution.sns.callback;

import com.evnozo.Interlocution.sns.SnsException;

/** Result of a sign-in or share on a social network; onStart runs first. */
public interface SnsCallback<T> {

    void onStart();

    void onError(SnsException e);

    void onSuccess(T result);

    void onCancel();
}
