/*
 * Callbacks an FNVideoView listener receives for time updates, completion, pause, play, stop and
 * errors.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

public interface OnFNVideoViewListener {
    void onTimeChange(FNVideoView player, long currentTime, long playTime);
    void onCompletion(FNVideoView player);
    void onPause(FNVideoView player);
    void onPlaying(FNVideoView player);
    void onStop(FNVideoView player);
    void onError(FNVideoView player);
}
