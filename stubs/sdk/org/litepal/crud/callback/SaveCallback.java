// Stand-in for the LitePal library: receives whether an async save succeeded, on the main thread.
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}
