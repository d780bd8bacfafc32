// Stand-in for Agora RTM: the outcome of an asynchronous call, posted to the main looper.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(ErrorInfo errorInfo);
}
