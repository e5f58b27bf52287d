/*
 * Wraps an ijkplayer IMediaPlayer, keeping an integer state that decides which calls reach the
 * native player, and forwards playback events to an optional OnFNVideoViewListener. The expected
 * order is: init creates and configures the player, an open method sets the data source, and
 * prepare starts async preparation. When preparation finishes, onPrepared marks the player
 * prepared and starts playback at once. While playing, a main-looper Handler re-posts a message
 * about once a second to report position and duration. Completion and onDestroy release the player
 * and null the field, so init must run again before reuse.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavik.player.utils.BelriNoLog;

import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Media Player Wrapper
 */
public class MediaPlayerWrapper implements IMediaPlayer.OnPreparedListener {

    /**
     * The only message kind the handler uses; removing it cancels the periodic position reports.
     */
    private static final int HANDLER_MSG_TIME = 0;
    public String logTag = MediaPlayerWrapper.class.getSimpleName();
    public IMediaPlayer.OnPreparedListener preparedListener;
    public OnFNVideoViewListener videoViewListener;
    public IMediaPlayer player;

    /**
     * Player states held in status. Each public method checks the state before calling the native
     * player; only the error listener sets ERROR.
     */
    private static final int PLAYER_ERROR = -1;
    private static final int PLAYER_IDLE = 0;
    private static final int PLAYER_PREPARING = 1;
    private static final int PLAYER_PREPARED = 2;
    private static final int PLAYER_PLAYING = 3;
    private static final int PLAYER_PAUSED = 4;
    private static final int PLAYER_STOPPED = 5;

    /**
     * Starts IDLE and is reset to IDLE by init and by completion.
     */
    public int status = PLAYER_IDLE;
    public int streamType = 0;
    public String liveOutput = null;
    /**
     * Handle returned by setMirror(true), passed back to removeFilter when mirroring is turned
     * off.
     */
    public int mirrorFilter = 0;

    /**
     * Logs info events; only video rendering start has an effect, telling the listener that
     * playback is under way.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @SuppressWarnings("ConstantConditions")
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            switch (arg1) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    BelriNoLog.d(logTag, "MEDIA_INFO_VIDEO_RENDERING_START: width = " + player.getVideoWidth() + ", height = " + player.getVideoHeight());

                    if (videoViewListener != null) {
                        videoViewListener.onPlaying();
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    BelriNoLog.d(logTag, "MEDIA_INFO_BUFFERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    BelriNoLog.d(logTag, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    BelriNoLog.d(logTag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    BelriNoLog.d(logTag, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    BelriNoLog.d(logTag, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    BelriNoLog.d(logTag, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    BelriNoLog.d(logTag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    BelriNoLog.d(logTag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    BelriNoLog.d(logTag, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    BelriNoLog.d(logTag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    BelriNoLog.d(logTag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
            }

            // Every info event is reported back to the player as handled, including unlisted
            // codes.
            return true;
        }
    };
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int arg1, int arg2) {
            BelriNoLog.d(logTag, "Error: " + arg1 + "," + arg2);
            // ERROR makes isPrepared false and blocks startPlayback, seekTo and prepare until init
            // resets status to IDLE.
            status = PLAYER_ERROR;

            if (videoViewListener != null) {
                BelriNoLog.d(logTag, "onFNVideoViewListener Error: " + arg1 + "," + arg2);
                videoViewListener.onError();
            }

            return true;
        }
    };
    /**
     * On natural end the native player is stopped, released and nulled, so later calls that check
     * for null do nothing until init creates a new player.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (player != null) {
                // Cancelled first so no further position report is scheduled for a player about to
                // be released.
                handler.removeMessages(HANDLER_MSG_TIME);
                player.stop();
                player.release();
                player = null;
                status = PLAYER_IDLE;

                if (videoViewListener != null) {
                    videoViewListener.onCompletion();
                }
            }
        }
    };
    /**
     * Handler
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each tick reports position and reschedules itself only while playing. A tick that
            // finds the player null or not playing ends the chain until startPlayback sends a
            // fresh message.
            if (msg.what == HANDLER_MSG_TIME) {
                if (player == null) {
                    return;
                }

                if (player.isPlaying()) {
                    long currentTime = player.getCurrentPosition();
                    long totalTime = player.getDuration();

                    // A position more than one second past a known duration is reported as
                    // completion, and the chain stops without rescheduling. A duration of 0 or
                    // less skips this check.
                    if (totalTime > 0 && currentTime > totalTime + 1000) {
                        if (videoViewListener != null) {
                            videoViewListener.onCompletion();
                        }
                    } else {
                        if (videoViewListener != null) {
                            videoViewListener.onTimeChange(currentTime, totalTime);
                        }
                        // Aligns the next tick to the next whole second: at position 12345 the
                        // delay is 1000 - 345 = 655, so the next tick lands near 13000.
                        sendEmptyMessageDelayed(HANDLER_MSG_TIME, 1000 - (currentTime % 1000));
                    }
                }
            }
        }
    };

    /**
     * Initialize player
     */
    public void init(int streamType, String liveOutput) {
        // Stores the arguments and resets status on every call, but builds a player only when none
        // exists. The options below, including the streamType and liveOutput choices, apply only
        // to a newly created player.
        BelriNoLog.d(logTag, "init() ");

        this.streamType = streamType;
        this.liveOutput = liveOutput;

        status = PLAYER_IDLE;

        if (player == null) {
            BelriNoLog.d(logTag, "init(): create player ");
            player = new IjkMediaPlayer();
            player.setLogEnabled(true);

            player.setOnPreparedListener(this);
            player.setOnErrorListener(errorListener);
            player.setOnInfoListener(infoListener);
            player.setOnCompletionListener(completionListener);

            if (player instanceof IjkMediaPlayer) {
                IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) player;

                // Options are set right after creation, before any data source is set or prepare
                // is called.
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 10);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10 * 1000000);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);

                // A static call, so it sets the native log level globally rather than for this
                // instance.
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEFAULT);

                // streamType 1 selects TCP as the RTSP transport.
                if (streamType == 1) {
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                }

                if (liveOutput != null) {
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-streaming-output", liveOutput);
                }
            }
        }
    }

    /**
     * On Pause
     */
    public void onPause() {
        BelriNoLog.d(logTag, "pause():mStatus = " + status);

        // Pauses only when the wrapper is in PLAYING and the native player also reports playing.
        // The tick is cancelled because the position no longer changes.
        if (player != null && player.isPlaying() && status == PLAYER_PLAYING) {
            player.pause();

            status = PLAYER_PAUSED;
            handler.removeMessages(HANDLER_MSG_TIME);

            if (videoViewListener != null) {
                videoViewListener.onPause();
            }
        }
    }

    /**
     * start
     */
    public final void startPlayback() {
        BelriNoLog.d(logTag, "start():mStatus = " + status);

        if (player == null) {
            return;
        }

        // Starts the player only from PREPARED or PAUSED. The tick chain restarts in every case,
        // so calling this while already playing just forces an immediate position report.
        if (status == PLAYER_PREPARED || status == PLAYER_PAUSED) {
            player.start();
            status = PLAYER_PLAYING;
        }

        // Removing before sending keeps a single tick chain instead of two running in parallel.
        handler.removeMessages(HANDLER_MSG_TIME);
        handler.sendEmptyMessage(HANDLER_MSG_TIME);
    }

    public final boolean isPrepared() {
        // True for PREPARED, PLAYING, PAUSED and STOPPED.
        return (player != null && status != PLAYER_ERROR && status != PLAYER_IDLE && status != PLAYER_PREPARING);
    }

    public void enableHardwareDecoding(boolean enable) {
        // Does nothing before init has created a player.
        if (player != null) {
            if (player instanceof IjkMediaPlayer) {
                IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) player;
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", (enable) ? 1 : 0);
            }
        }
    }

    public boolean getCurrentFrame(Bitmap bitmap) {
        // The cast relies on init having created an IjkMediaPlayer.
        return (player != null) && ((IjkMediaPlayer) player).getCurrentFrame(bitmap);
    }

    public IMediaPlayer getPlayer() {return this.player;}

    public boolean isPlaying() {
        return (isPrepared() && player.isPlaying());
    }

    public void onDestroy() {
        // Stopping first sends onStop and cancels the tick when playing or paused. The surface is
        // then detached before the player is released.
        stop();

        if (player != null) {
            player.setSurface(null);
            player.release();
        }
        player = null;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Called by ijkplayer when prepareAsync finishes. Playback starts here, before the
        // external prepared listener runs.
        status = PLAYER_PREPARED;

        startPlayback();

        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    public void onResume() {
        // Resumes only from PREPARED or PAUSED, through the same state check as startPlayback.
        startPlayback();
    }

    /**
     * Feeds an asset through a custom IMediaDataSource instead of a path, and needs a player from
     * init. A failure to open the asset is only logged, leaving no data source set.
     */
    public void openAssetFile(Context context, String assetFileName) {
        try {
            // The stream is marked at its start; readAt rewinds to the mark or skips ahead so
            // each read begins at the requested position.
            final InputStream stream = context.getResources().getAssets().open(assetFileName);
            stream.mark(Integer.MAX_VALUE);

            player.setDataSource(new IMediaDataSource() {
                private long streamPos = 0;

                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    try {
                        // Reading backwards rewinds to the mark at the stream start, then skips
                        // forward to the requested position.
                        if (position < streamPos) {
                            stream.reset();
                            streamPos = 0;
                        }
                        while (streamPos < position) {
                            long skipped = stream.skip(position - streamPos);
                            // A skip that makes no progress is treated as end of data, and -1 is
                            // returned to the player.
                            if (skipped <= 0) {
                                return -1;
                            }
                            streamPos += skipped;
                        }
                        int read = stream.read(buffer, offset, size);
                        // The position advances only on a positive count, so an end-of-stream -1
                        // leaves it unchanged.
                        if (read > 0) {
                            streamPos += read;
                        }
                        return read;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        return -1;
                    }
                }

                @Override
                public long getSize() {
                    try {
                        // The stream's available byte count is reported as the size, or -1 if it
                        // cannot be read.
                        return stream.available();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    return -1;
                }

                @Override
                public void close() {
                    try {
                        stream.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open remote or local file, given as a URI string
     */
    public void openRemoteFile(Context context, String path) throws IOException {
        // The string is parsed into a Uri for the Context-based overload; the overload below
        // passes the string straight to the player.
        Uri uri = Uri.parse(path);
        player.setDataSource(context, uri);
    }

    public void openRemoteFile(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepare() {
        if (player == null) {
            return;
        }

        // Prepares only from IDLE or STOPPED. The result arrives in onPrepared, or in
        // errorListener on failure.
        if (status == PLAYER_IDLE || status == PLAYER_STOPPED) {
            player.prepareAsync();
            status = PLAYER_PREPARING;
        }
    }

    public void seekTo(long msec) {
        // Seeks are ignored until the player is prepared.
        if (isPrepared()) {
            player.seekTo(msec);
        }
    }

    /**
     * Has no null check, so it needs a player from init.
     */
    public void setCacheSize(int size) {
        ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", size);
    }

    public void setLiveDecoding(boolean enable) {
        if (player != null) {
            ((IjkMediaPlayer) player).setLiveDecoding(enable);
        }
    }

    public void setMirror(boolean enable) {
        if (player != null) {
            if (enable) {
                // The returned handle is kept so that the same filter can be removed later.
                mirrorFilter = ((IjkMediaPlayer) player).setMirror();
            } else {
                ((IjkMediaPlayer) player).removeFilter(mirrorFilter);
            }

        }
    }

    public void setOnFNVideoViewListener(OnFNVideoViewListener listener) {
        this.videoViewListener = listener;
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    public void stop() {
        BelriNoLog.d(logTag, "stop():mStatus = " + status);

        if (player == null) {
            return;
        }

        // Stops only from PLAYING or PAUSED. The STOPPED state then lets prepare run again.
        if (status == PLAYER_PLAYING || status == PLAYER_PAUSED) {
            player.stop();

            status = PLAYER_STOPPED;
            handler.removeMessages(HANDLER_MSG_TIME);

            if (videoViewListener != null) {
                videoViewListener.onStop();
            }
        }
    }
}
