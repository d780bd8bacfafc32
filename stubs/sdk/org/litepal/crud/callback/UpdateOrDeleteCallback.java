// Stand-in for the LitePal library: receives the row count of an async update or delete, on the main thread.
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}
