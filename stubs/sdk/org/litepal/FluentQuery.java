// Stand-in for the LitePal library: a query with where conditions ({where clause, args...}).
package org.litepal;

import org.litepal.crud.DataHandler;
import org.litepal.crud.async.AsyncExecutor;
import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;

public class FluentQuery {
    /**
     * Only the where conditions are kept here; LitePal's FluentQuery also applies select, order,
     * limit and offset.
     */
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataHandler.find(modelClass, conditions);
    }

    public <T> AsyncExecutor<FindMultiCallback<T>, List<T>> findAsync(Class<T> modelClass) {
        return new AsyncExecutor<>(() -> find(modelClass), FindMultiCallback::onFinish);
    }
}
