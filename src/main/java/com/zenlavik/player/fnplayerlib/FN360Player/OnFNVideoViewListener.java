/*
 * Receives MediaPlayerWrapper events; onTimeChange carries the player's position and duration.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

public interface OnFNVideoViewListener {
    void onCompletion();
    void onError();
    void onPause();
    void onPlaying();
    void onStop();
    void onTimeChange(long currentTime, long totalTime);
}
