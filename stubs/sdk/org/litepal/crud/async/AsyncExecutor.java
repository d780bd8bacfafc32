// Stand-in for the LitePal library: runs one database task on the database thread and hands its result to the listener on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncExecutor<C, R> {
    public interface Delivery<C, R> {
        void deliver(C callback, R result);
    }

    // One thread, so tasks run in the order they were made.
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Delivery<C, R> delivery;
    private C callback;
    private R result;
    private boolean done;

    public AsyncExecutor(final Callable<R> task, Delivery<C, R> delivery) {
        this.delivery = delivery;
        WORKER.execute(() -> {
            final R value;
            try {
                value = task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            MAIN.post(() -> finish(value));
        });
    }

    public void listen(C callback) {
        boolean ready;
        synchronized (this) {
            this.callback = callback;
            ready = done;
        }
        if (ready) {
            MAIN.post(() -> delivery.deliver(callback, result));
        }
    }

    private void finish(R value) {
        C listener;
        synchronized (this) {
            result = value;
            done = true;
            listener = callback;
        }
        if (listener != null) {
            delivery.deliver(listener, value);
        }
    }
}
