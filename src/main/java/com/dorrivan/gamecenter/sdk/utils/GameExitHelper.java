package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;

/**
 * 退出游戏
 * <p>Only finishes the game's activity; the exit listener is called after this returns.</p>
 */
public class GameExitHelper {

    public static void exitGame(Activity activity) {
        // Only this activity is finished; other activities and the process keep running.
        activity.finish();
    }
}
