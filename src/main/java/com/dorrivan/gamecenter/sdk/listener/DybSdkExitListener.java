package com.dorrivan.gamecenter.sdk.listener;

/**
 * Called when the player confirms leaving the game in the exit dialog.
 */
public interface DybSdkExitListener {
    void exit();
}
