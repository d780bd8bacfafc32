// Stand-in for the LitePal library: base class of entities stored one table per class.
package org.litepal.crud;

import org.litepal.crud.async.AsyncExecutor;
import org.litepal.crud.callback.SaveCallback;

public class LitePalSupport {
    /** Updates the rows matching conditions ({where clause, args...}), or inserts this one when none match. */
    public AsyncExecutor<SaveCallback, Boolean> saveOrUpdateAsync(String... conditions) {
        return new AsyncExecutor<>(() -> DataHandler.saveOrUpdate(this, conditions), SaveCallback::onFinish);
    }
}
