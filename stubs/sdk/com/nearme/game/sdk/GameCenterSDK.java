// Stand-in for the OPPO game-centre SDK: a billing service, so every pay ends unpaid; exit asks the app to exit.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    public static void init(String appSecret, Context context) {
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doSinglePay(Activity activity, PayInfo payInfo, SinglePayCallback callback) {
        callback.onFailure("game centre is not available", -1);
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }
}
