// Stand-in for the LitePal library: entry points over a local SQLite database.
package org.litepal;

import android.content.Context;

import org.litepal.crud.DataHandler;
import org.litepal.crud.async.AsyncExecutor;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class LitePal {
    /**
     * No litepal.xml is read here, unlike LitePal, which takes the database name and version from
     * it.
     */
    public static void initialize(Context context) {
        DataHandler.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static AsyncExecutor<UpdateOrDeleteCallback, Integer> deleteAllAsync(Class<?> modelClass, String... conditions) {
        return new AsyncExecutor<>(() -> DataHandler.deleteAll(modelClass, conditions), UpdateOrDeleteCallback::onFinish);
    }
}
