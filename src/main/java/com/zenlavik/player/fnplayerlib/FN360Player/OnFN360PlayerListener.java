/*
 * Callbacks for completion, error, pause, playing, stop and position updates.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

public interface OnFN360PlayerListener {
    void onCompletion();
    void onError();
    void onPause();
    void onPlaying();
    void onStop();
    void onTimeChange(long currentTime, long totalTime);
}
