// Stand-in for the OPPO game-centre SDK: called when the player confirms exit.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
