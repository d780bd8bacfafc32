/*
 * Asks ApiClient for an anchor's fans ranking by uid, passing the callback through unchanged.
 */
package com.evnozo.Interlocution.MVP.FansContributionList.model;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;

/** Loads an anchor's fans ranking. */
public class FansContributionModel {

    public void loadFansList(String uid, ApiCallback<FansContributionListBean> callback) {
        ApiClient.getFansContributionList(uid, callback);
    }
}
