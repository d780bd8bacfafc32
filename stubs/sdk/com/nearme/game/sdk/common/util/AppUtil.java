// Stand-in for the OPPO game-centre SDK: the SDK holds no process state here, so exiting has nothing to release.
package com.nearme.game.sdk.common.util;

import android.content.Context;

public class AppUtil {
    public static void exitGameProcess(Context context) {
    }
}
