// Stand-in for the OPPO game-centre SDK: result of doSinglePay.
package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

public interface SinglePayCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);

    void onCallCarrierPay(PayInfo payInfo, boolean isCallCarrierSuc);
}
