/*
 * Wraps an ijkplayer instance in a FrameLayout that hosts a render view inside an inner container,
 * opens media sources, follows the player's lifecycle and sizes the picture on screen.
 * play(String) builds and configures a fresh native player, attaches the internal listeners and
 * prepares it asynchronously; the prepared, surface and size callbacks then meet in startPlayback
 * once targetState is STATE_PLAYING. renderHandler recomputes the container size from surfaceType
 * and carries listener notifier runnables, while playbackHandler runs a tick aligned to whole
 * seconds that reports position and spots completion. currentState and targetState track the
 * player, and playState separately gates the stop, completion and pause notifications. The native
 * player, the live flag and the surface type are static, so every instance shares them.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zenlavik.player.utils.BelriNoLog;

import belrino.video.listener.CompletionNotifier;
import belrino.video.listener.ErrorNotifier;
import belrino.video.listener.PauseNotifier;
import belrino.video.listener.PlayingNotifier;
import belrino.video.listener.TimeChangeNotifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view backed by an ijkplayer instance, with selectable surface scaling
 * and an optional attached {@link FNVideoController}.
 */

public class FNVideoView extends FrameLayout {
    private static final String TAG = "FNVideoView";

    // all possible internal states
    public static final int STATE_ERROR = -1;
    /**
     * currentState holds one of these values; playState is a separate counter with its own
     * numbering and is not drawn from this set.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Only RTSP_MODE_TCP changes the player options, by setting rtsp_transport to tcp; UDP adds no
     * option and leaves the library default.
     */
    public static final int RTSP_MODE_UDP = 0;
    public static final int RTSP_MODE_TCP = 1;

    /**
     * Consumed by renderHandler through the static surfaceType; SURFACE_ORIGINAL is handled there
     * but is not in the aspectRatios cycle below.
     */
    public static final int SURFACE_BEST_FIT = 0; //Default
    public static final int SURFACE_FIT_HORIZONTAL = 2;
    public static final int SURFACE_FIT_VERTICAL = 3;
    public static final int SURFACE_FILL = 1;
    public static final int SURFACE_4_3 = 5;
    public static final int SURFACE_16_9 = 4;
    public static final int SURFACE_ORIGINAL = 6;

    /**
     * Order of the cycle walked by toggleAspectRatio; the value reaches the render view's
     * setAspectRatio, not surfaceType, so cycling here does not alter the container sizing done in
     * renderHandler.
     */
    public static final int[] aspectRatios = new int[]{
            SURFACE_BEST_FIT,
            SURFACE_FILL,
            SURFACE_FIT_HORIZONTAL,
            SURFACE_FIT_VERTICAL,
            SURFACE_16_9,
            SURFACE_4_3
    };
    // currentState is the view's current state.
    // targetState is the state that a method caller intends to reach.
    // For instance, regardless of the current state,
    // calling pause() intends to bring the object to a target state
    // of STATE_PAUSED.
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;

    public Context context;
    public OnFNVideoViewListener fnViewListener;
    public IRenderView.ISurfaceHolder surfaceHolder = null;
    public IMediaPlayer mediaPlayer = null;
    public boolean canPause = true;

    public String videoPath;
    public Uri videoUri;

    public boolean localDataSource;
    public boolean autoRotate = true;
    public String overlayFormat = "";
    public boolean preferSurfaceView = true;

    /**
     * Message codes for playbackHandler; playbackStart drives the once-per-second position tick.
     */
    private static final int playbackStart = 0;
    private static final int notifyVideoSizeChanged = 1;

    // notification state: 1 playing, 2 paused, 3 stopped or completed
    public int playState = 3;

    /**
     * Set and cleared by the render callbacks; when false, startPlayback records pendingStart so
     * onSurfaceCreated can resume later.
     */
    public boolean surfaceCreated = false;
    public boolean pendingStart = false;
    /**
     * Static, so each constructor and every setLiveVideo call overwrites it for all views; pause()
     * reads it to stop rather than pause.
     */
    public static boolean liveVideo;
    public FNVideoController videoController;

    public int rtspMode = RTSP_MODE_UDP;
    /**
     * When non-null it is passed to the player as the live-streaming-output option in the next
     * play(String).
     */
    public String rtmpLink = null;

    /**
     * Filter id returned by sharedPlayer.setMirror(), kept so setMirror(false) can remove the same
     * filter.
     */
    public int mirrorFilter = 0;

    /**
     * Lazily creates the shared player under the class lock and raises the native log level to
     * debug; play(String) assigns a new instance to sharedPlayer directly without calling this
     * method.
     */
    public static IjkMediaPlayer getInstance() {
        synchronized (FNVideoView.class) {
            if (sharedPlayer == null) {
                sharedPlayer = new IjkMediaPlayer();
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
            }
        }
        return sharedPlayer;
    }

    /**
     * Static, so one native player reference is shared by every view; play(String) replaces it on
     * each call and mediaPlayer points to the same object afterwards.
     */
    public static IjkMediaPlayer sharedPlayer;


    /**
     * Instance field initializers, including the two handlers and renderCallback declared further
     * down, have already run when initView is called here, so the view can use them.
     */
    public FNVideoView(Context context, boolean liveVideo) {
        super(context);
        this.context = context;
        FNVideoView.liveVideo = liveVideo;
        initView(context);
    }

    public FNVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        FNVideoView.liveVideo = false;
        initView(context);
    }

    public FNVideoView(Context context, AttributeSet attrs, boolean liveVideo) {
        super(context, attrs);
        this.context = context;
        FNVideoView.liveVideo = liveVideo;
        initView(context);
    }

    /**
     * Filled from the player by the prepared and size-changed listeners; zero until known, and
     * renderHandler skips its sizing while either is zero.
     */
    public int videoWidth;
    public int videoHeight;
    public int sarNum;
    public int sarDen;
    public int videoRotation;
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Builds the inner container that measures itself and holds the render view, picks the render
     * type, resets the video size and resets both states to STATE_IDLE before adding the container
     * as this view's child.
     */
    public View initView(Context context) {
        BelriNoLog.d(TAG, "initView() ");
        this.context = context;
        final FrameLayout frameAspectRatio = container = new FrameLayout(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // viewWidth and viewHeight keep the last measured container size so the post below
                // happens only when the size actually changes.
                final int w = getMeasuredWidth();
                final int h = getMeasuredHeight();
                if (viewWidth != w || viewHeight != h) {
                    viewWidth = w;
                    viewHeight = h;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final int w = getMeasuredWidth();
                            final int h = getMeasuredHeight();
                            if (viewWidth == w || viewHeight == h) {
                                playbackHandler.sendEmptyMessage(notifyVideoSizeChanged);
                            }
                        }
                    });
                }
            }
        };

        // Both branches add RENDER_SURFACE_VIEW, so renderTypes holds that single entry and
        // renderType is always the surface view here.
        renderTypes.clear();
        if (preferSurfaceView)
            renderTypes.add(RENDER_SURFACE_VIEW);

        if (renderTypes.isEmpty())
            renderTypes.add(RENDER_SURFACE_VIEW);

        renderType = renderTypes.get(0);

        setRender(renderType, frameAspectRatio);

        videoWidth = 0;
        videoHeight = 0;

        View view = frameAspectRatio;

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;

        addView(view);
        return view;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        BelriNoLog.d(TAG, " left = " + left + ", top = " + top + ", right = " + right + ", bottom = " + bottom);
        if (changed) {
            surfaceWidth = right - left;
            surfaceHeight = bottom - top;
            renderHandler.sendEmptyMessage(0);
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Opens a source: a path that exists on disk becomes a file Uri, anything else is parsed as
     * given. For example an existing "/sdcard/a.mp4" yields a file-scheme Uri and sets
     * localDataSource, while a stream address that is not a file is used unchanged.
     */
    public void play(String path) {
        BelriNoLog.d(TAG, "play(path):  path = " + path);
        if (path == null) return;
        videoPath = path;
        File file = new File(path);
        localDataSource = file.exists();

        videoUri = Uri.parse(localDataSource ? Uri.fromFile(file).toString() : path);

        BelriNoLog.d(TAG, "openVideo():  mCurrentState = " + currentState + ",  path = " + this.videoUri);

        if (this.videoUri != null) {
            // we shouldn't clear the target state, because somebody might have
            // called start() previously
            release(false);
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested with no change listener; stopPlayback and release give it up
            // again.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            try {

                if (this.videoUri != null) {
                    // A new native player is created on every call and replaces the shared static
                    // one; the cache size stored by setCacheSize is applied to it below.
                    sharedPlayer = new IjkMediaPlayer();
                    IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
                    // mediacodec switches between MediaCodec and software decoding; auto-rotate
                    // applies only with hardware decoding.
                    if (hardwareDecoding) {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                        if (autoRotate) {
                            sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                        } else {
                            sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
                        }
                    } else {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    }
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);

                    // An empty overlayFormat falls back to the RV32 overlay format.
                    if (TextUtils.isEmpty(overlayFormat)) {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                    } else {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", overlayFormat);
                    }
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 10);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 10);

                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10 * 1000 * 1000);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 5);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);

                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);


                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                    sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30);


                    // UDP mode sets nothing here, leaving rtsp_transport at the library default.
                    if (rtspMode == RTSP_MODE_TCP) {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                    }

                    if (rtmpLink != null) {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-streaming-output", rtmpLink);
                    }

                    // A null cacheSize means setCacheSize was never called and max-buffer-size
                    // keeps the library default.
                    if (cacheSize != null) {
                        sharedPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", cacheSize);
                    }
                }
                sharedPlayer.setLiveDecoding(liveVideo);

                mediaPlayer = sharedPlayer;
                // The listeners are attached before setDataSource and prepareAsync so no early
                // prepared, size, info or error event is missed.
                mediaPlayer.setOnPreparedListener(preparedListenerInternal);
                mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                // Reset so getBufferPercentage reports 0 until the new player sends its first
                // buffering update.
                bufferPercent = 0;
                try {
                    // No request headers are passed.
                    mediaPlayer.setDataSource(context, this.videoUri, null);
                } catch (IOException e) {
                    // On an unreadable source the listener gets onError, then startPlayback runs
                    // with the player still unprepared, so it only sets targetState and posts a
                    // tick.
                    e.printStackTrace();
                    if (fnViewListener != null) {
                        fnViewListener.onError(this);
                    }
                    startPlayback();
                    return;
                }
                // If the surface already exists it is bound now; otherwise onSurfaceCreated binds
                // it when the surface appears.
                if (surfaceHolder != null && mediaPlayer != null) {
                    surfaceHolder.bindToMediaPlayer(mediaPlayer);
                }

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(true);
                // Preparation is asynchronous; preparedListenerInternal later moves currentState
                // to STATE_PREPARED and starts playback if targetState asks for it.
                mediaPlayer.prepareAsync();

                currentState = STATE_PREPARING;
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "Unable to open content: " + this.videoUri, ex);
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                errorListener.onError(mediaPlayer, 1, 0);
            }
        }
        // Here currentState is STATE_PREPARING, so startPlayback only sets targetState to
        // STATE_PLAYING; the actual start happens from the prepared or surface callbacks.
        startPlayback();
    }

    public int bufferPercent;

    /**
     * Start play internal
     */
    public final void startPlayback() {
        BelriNoLog.d(TAG, "playVideo():  path = " + videoPath + ", mCurrentState = " + currentState);
        if (mediaPlayer != null && videoPath != null) {
            if (isInPlaybackState()) {
                mediaPlayer.start();

                if (surfaceCreated) {
                    pendingStart = false;
                    mediaPlayer.start();
                } else {
                    pendingStart = true;
                }
                currentState = STATE_PLAYING;
                setLiveVideo(liveVideo);
            }
            targetState = STATE_PLAYING;

            // Removing queued ticks first keeps a single tick chain running instead of several.
            playbackHandler.removeMessages(playbackStart);
            playbackHandler.sendEmptyMessage(playbackStart);
        }
    }

    /**
     * True for STATE_PREPARED, STATE_PLAYING, STATE_PAUSED and STATE_PLAYBACK_COMPLETED with a
     * non-null player; error, idle and preparing are excluded.
     */
    public final boolean isInPlaybackState() {
        return mediaPlayer != null
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    /**
     * Last reported or sought position in ms; zeroed on stop, completion and error, and used by
     * onSurfaceCreated to seek back after the surface is recreated.
     */
    public long lastPosition;

    /**
     * Resumes the current player when it is ready; otherwise reopens videoPath through
     * play(String), which builds a new player.
     */
    public void play() {
        BelriNoLog.d(TAG, "play():  path = " + videoPath + ", mCurrentState = " + currentState);
        if (videoPath == null) return;

        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            setLiveVideo(liveVideo);
        } else {
            play(videoPath);
        }
        targetState = STATE_PLAYING;

        playbackHandler.removeMessages(playbackStart);
        playbackHandler.sendEmptyMessage(playbackStart);
    }


    /**
     * Unlike play(), this returns at once when there is no player, so it does nothing after stop()
     * or completion have released it.
     */
    public void start() {
        BelriNoLog.d(TAG, "start(): mCurrentState = " + currentState);
        if (mediaPlayer == null) return;

        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            setLiveVideo(liveVideo);
        } else {
            play(videoPath);
        }
        targetState = STATE_PLAYING;

        playbackHandler.removeMessages(playbackStart);
        playbackHandler.sendEmptyMessage(playbackStart);
    }

    /**
     * Releases the player and then sends the stop notification through onStop2; stop() and
     * destroy() do the same work.
     */
    public void stop() {
        BelriNoLog.d(TAG, "stop():  mCurrentState = " + currentState);
        if (mediaPlayer != null) {
            stopPlayback();
        }
        onStop2();
    }

    /**
     * Stops, releases and drops the player, returning both states to STATE_IDLE and abandoning
     * audio focus; a later start() then has no player to act on.
     */
    public void stopPlayback() {
        BelriNoLog.d(TAG, "stopPlayback()");
        if (mediaPlayer != null) {
            playbackHandler.removeMessages(playbackStart);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            currentState = STATE_IDLE;
            targetState = STATE_IDLE;

            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /*
     * release the media player in any state
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    public void destroy() {
        BelriNoLog.d(TAG, "destroy():  mCurrentState = " + currentState);

        if (mediaPlayer != null) {
            stopPlayback();
        }
        onStop2();
    }

    /**
     * Runs even without a player, so stop() on an idle view still notifies once if the last state
     * was playing or paused.
     */
    public final void onStop2() {
        // playState 3 means stopped or completed; the check keeps showStopped and onStop from
        // being sent twice for the same stop.
        if (playState != 3) {
            playState = 3;
            // The UI callbacks go through renderHandler so they run on that handler's thread.
            lastPosition = 0;
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoController != null) {
                        videoController.showStopped();
                    }
                    if (fnViewListener != null) {
                        fnViewListener.onStop(FNVideoView.this);
                    }
                }
            });
        }
        BelriNoLog.d(TAG, "onStop():  mCurrentState = " + currentState);
    }

    public int surfaceWidth;
    public int surfaceHeight;

    public int aspectIndex = 0;
    public int aspectRatio = aspectRatios[0];

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs the
     * view. Message 0 recomputes the container size from surfaceType; posted runnables (notifiers,
     * stop callbacks) also run here.
     */
    public Handler renderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            } else {
                return;
            }

            double width, height;
            width = getWidth();
            height = getHeight();

            // Nothing to compute until the view is laid out and the player has reported a video
            // size.
            if (width * height == 0) return;
            if (videoWidth * videoHeight == 0) return;

            // ar is the video's aspect ratio and dar the view's. Example: view 1920x1080 (dar
            // 1.777) with video 640x480 (ar 1.333) under SURFACE_BEST_FIT gives dar >= ar, so
            // width = 1080 * 1.333 = 1440 and the container becomes 1440x1080.
            double ar = (double) videoWidth / (double) videoHeight;
            double dar = (double) width / (double) height;

            BelriNoLog.d(TAG, "dw = " + width + ",dh = " + height + " ,dar = " + dar + ", ar = " + ar);
            switch (surfaceType) {
                // Keeps the view width and derives the height from the video ratio; the result may
                // exceed the view height. With the example above, height = 1920 / 1.333 = 1440.
                case SURFACE_FIT_HORIZONTAL:
                    height = width / ar;
                    break;
                case SURFACE_FIT_VERTICAL:
                    width = height * ar;
                    break;
                case SURFACE_ORIGINAL:
                    height = videoHeight;
                    width = videoWidth;
                    break;
                // Fits a fixed 4:3 box inside the view: a portrait view 1080x1920 (dar 0.5625) is
                // narrower than 1.333, so height = 1080 / 1.333 = 810.
                case SURFACE_4_3:
                    ar = 4d/3;
                    if (dar < ar)
                        height = width / ar;
                    else
                        width = height * ar;
                    break;
                // Same fit with 16:9; for the portrait view 1080x1920, height = 1080 / 1.777 =
                // 607.5, floored to 607 below.
                case SURFACE_16_9:
                    ar = 16d/9;
                    if (dar < ar)
                        height = width / ar;
                    else
                        width = height * ar;
                    break;
                case SURFACE_BEST_FIT:
                    if (dar < ar)
                        height = width / ar;
                    else
                        width = height * ar;
                    break;
                default:
                    // SURFACE_FILL and unknown types keep the view size
                    break;
            }

            // Sizes are floored so the container never exceeds the computed fractional size.
            int iWidth = (int) Math.floor(width);
            int iHeight = (int) Math.floor(height);
            LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            layout.width = (int) Math.floor(width);
            layout.height = (int) Math.floor(height);
            container.setLayoutParams(layout);
            if (renderView != null) {
                View render = renderView.getView();
                render.setLayoutParams(render.getLayoutParams());
                BelriNoLog.d(TAG, "width = " + iWidth + ", height = " + iHeight);
                // The render view gets the new size only when both dimensions are positive, and
                // the sample aspect ratio only when the player reported one.
                if (iWidth > 0 && iHeight > 0) {
                    renderView.setVideoSize(iWidth, iHeight);
                }
                if (sarNum > 0 && sarDen > 0) {
                    renderView.setVideoSampleAspectRatio(sarNum, sarDen);
                }
            }

            container.requestLayout();
            container.invalidate();
        }
    };

    public List<Integer> renderTypes = new ArrayList<>();
    public int renderType = RENDER_NONE;

    /**
     * Bound to the main looper. Each playbackStart tick reports playing once, then either
     * completion or a time-change update, and schedules itself only while the player is playing,
     * so a tick on a paused or unprepared player ends the chain.
     */
    public Handler playbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case playbackStart:
                    if (mediaPlayer == null) return;
                    if (mediaPlayer.isPlaying()) {
                        long c = mediaPlayer.getCurrentPosition();
                        long d = mediaPlayer.getDuration();
                        // The first tick after a non-playing state announces playing instead of a
                        // position update.
                        if (playState != 1) {
                            setPlaying(FNVideoView.this);
                        } else if (d > 0 && c > d + 1000) {
                            setCompleted(FNVideoView.this);
                            break;
                        } else {
                            lastPosition = c;
                            renderHandler.post(new TimeChangeNotifier(FNVideoView.this, c, d));
                        }
                        // Aligns the next tick to the next whole second of playback: at c = 2350
                        // ms, delta = 650, so the next tick lands near 3000 ms.
                        long delta = 1000 - (c % 1000);
                        sendEmptyMessageDelayed(playbackStart, delta);
                    }
                    break;
            }
        }
    };

    /**
     * Static, so setSurfaceType on any view changes the sizing mode used by every view's next
     * resize.
     */
    public static int surfaceType;

    public void setSurfaceType(int type) {
        surfaceType = type;
        renderHandler.sendEmptyMessage(0);
    }

    public int getSurfaceType() {
        return surfaceType;
    }

    /**
     * Read only when play(String) builds a player, so it applies from the next opened source.
     */
    public boolean hardwareDecoding = false;

    public void setHardwareDecoding(boolean enable) {
        hardwareDecoding = enable;
    }

    /**
     * Seeks now when ready; otherwise stores the target for the prepared or surface-changed
     * callback to apply. 0 in seekWhenReady means no pending seek.
     */
    public void seekTo(long milliSecond) {
        BelriNoLog.d(TAG, "seekTo(): milliSecond = " + milliSecond);
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(milliSecond);
            seekWhenReady = 0;
            lastPosition = milliSecond;
        } else {
            seekWhenReady = milliSecond;
        }
    }

    /**
     * Mutes the whole music stream through AudioManager, not just this player.
     */
    public void setAudioMute(boolean on) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamMute(AudioManager.STREAM_MUSIC, on);
        }
    }

    /**
     * Boxed so null can mean unset and skip the max-buffer-size option.
     */
    private Integer cacheSize = null;

    /**
     * Stored and applied when play(String) builds the next player.
     */
    public void setCacheSize(int size) {
        cacheSize = size;
    }


    /**
     * The listener receives mediaPlayer after the internal handler has set STATE_PREPARED and
     * before the video size is read.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener mOnPreparedListener) {
        preparedListener = mOnPreparedListener;
    }

    public void setOnFNVideoViewListener(OnFNVideoViewListener mOnFNVideoViewListener) {
        fnViewListener = mOnFNVideoViewListener;
    }

    /**
     * The controller's view is added after the container, so it sits on top of the video; the
     * controller gets the current path when one is already set.
     */
    public void setVideoController(FNVideoController controller) {
        videoController = controller;
        controllerView = videoController.createControllerView(this);
        if (videoPath != null) {
            videoController.setVideoPath(videoPath);
        }
        addView(controllerView);

    }

    /**
     * Updates the static flag and, when a shared player exists, its live decoding mode at once.
     */
    public void setLiveVideo(boolean liveVideo) {
        FNVideoView.liveVideo = liveVideo;
        if (sharedPlayer != null)
            sharedPlayer.setLiveDecoding(liveVideo);

    }

    /**
     * Without a shared player the request is dropped; removing relies on the id stored by the last
     * enable.
     */
    public void setMirror(boolean mirror) {
        if (sharedPlayer != null) {
            if (mirror)
                mirrorFilter = sharedPlayer.setMirror();
            else
                sharedPlayer.removeFilter(mirrorFilter);
        }
    }

    /**
     * Only records the path and forwards it to the controller; nothing is opened until play() or
     * start(). Returns false and keeps the old path while playing or for a null path.
     */
    public boolean setVideoPath(String path) {
        if (isPlaying() || path == null) {
            return false;
        }
        lastPosition = 0;
        videoPath = path;

        if (videoController != null) {
            videoController.setVideoPath(videoPath);
        }

        return true;
    }
    /**
     * Same behaviour as seekTo, including deferring the target until the player is ready.
     */
    public void seek(long timestamp) {
        BelriNoLog.d(TAG, "seek(): milliSecond = " + timestamp);
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(timestamp);
            seekWhenReady = 0;
            lastPosition = timestamp;
        } else {
            seekWhenReady = timestamp;
        }
    }

    /**
     * Static helpers taking the view, used from the tick and listeners; setPlaying does not check
     * the previous playState, so each call posts a PlayingNotifier.
     */
    public static void setPlaying(FNVideoView view) {
        view.playState = 1;
        view.renderHandler.post(new PlayingNotifier(view));
        BelriNoLog.d(TAG, "onPlaying():  mCurrentState = " + view.currentState);
    }

    /**
     * The playState check keeps a completion from being reported twice, for example by both the
     * tick and the player's completion callback.
     */
    public static void setCompleted(FNVideoView view) {
        if (view.playState != 3) {
            view.playState = 3;
            view.lastPosition = 0;
            view.renderHandler.post(new CompletionNotifier(view));
        }
        BelriNoLog.d(TAG, "onComplete():  mCurrentState = " + view.currentState);
    }

    public IRenderView renderView;

    public int viewWidth, viewHeight;
    public FrameLayout container;

    /**
     * RENDER_NONE removes the current render view; the texture view binds an already open player
     * at once, and an unknown value is logged and leaves the current render view in place.
     */
    public void setRender(int render, FrameLayout container) {
        IRenderView ir = null;
        switch (render) {
            case RENDER_NONE:
                ir = null;
                break;
            case RENDER_SURFACE_VIEW: {
                SurfaceRenderView view = new SurfaceRenderView(context);
                ir = view;
                break;
            }
            case RENDER_TEXTURE_VIEW: {
                TextureRenderView view = new TextureRenderView(context);
                if (mediaPlayer != null) {
                    view.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
                    view.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    view.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    view.setAspectRatio(aspectRatio);
                }
                ir = view;
                break;
            }
            default:
                String message = String.format(Locale.getDefault(), "invalid render %d\n", render);
                BelriNoLog.e(TAG, message);
                return;
        }

        setRenderView(ir, container);
    }

    /**
     * Detaches the old render view first (display, callback, child view) so it no longer drives
     * the player; passing null only performs this detach.
     */
    public void setRenderView(IRenderView renderView, FrameLayout container) {
        if (this.renderView != null) {
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(null);

            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderCallback);
            this.renderView = null;
            container.removeView(renderUIView);
        }

        if (renderView == null)
            return;

        // Applies every size, aspect and rotation value already known, so a render view swapped in
        // mid-playback shows the current video correctly.
        this.renderView = renderView;
        renderView.setAspectRatio(aspectRatio);
        if (videoWidth > 0 && videoHeight > 0)
            renderView.setVideoSize(videoWidth, videoHeight);
        if (sarNum > 0 && sarDen > 0)
            renderView.setVideoSampleAspectRatio(sarNum, sarDen);

        View renderUIView = this.renderView.getView();
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        container.addView(renderUIView);
        // The callback is added after the view is in the container, so surface events reach this
        // instance only for the attached render view.
        this.renderView.addRenderCallback(renderCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    public IRenderView.IRenderCallback renderCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceChanged(@NonNull IRenderView.ISurfaceHolder holder, int format, int w, int h) {
            BelriNoLog.d(TAG, "onSurfaceChanged(): w = " + w + ", h = " + h);
            // Events from a render view that is no longer attached are logged and ignored.
            if (holder.getRenderView() == renderView) {
                surfaceWidth = w;
                surfaceHeight = h;
                // Starts only when a start was requested and, if the render view waits for resize,
                // the surface matches the video size; any pending seek is applied before starting.
                boolean isValidState =  (targetState == STATE_PLAYING);
                boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == w && videoHeight == h);
                if (mediaPlayer != null && isValidState && hasValidSize) {
                    if (seekWhenReady != 0) {
                        seek((int)seekWhenReady);
                    }
                    startPlayback();
                }
            } else {
                BelriNoLog.e(TAG, "onSurfaceChanged: unmatched render callback\n");
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull IRenderView.ISurfaceHolder holder, int width, int height) {
            BelriNoLog.d(TAG, "onSurfaceCreated()");
            // surfaceCreated is set before the render view check, so it changes even for an
            // unmatched holder.
            surfaceCreated = true;
            if (holder.getRenderView() == renderView) {
                surfaceHolder = holder;
                if (mediaPlayer != null)
                    holder.bindToMediaPlayer(mediaPlayer);

                // A start deferred by startPlayback is resumed here only if the view was reporting
                // playing, then it seeks back to the last known position.
                if (pendingStart) {
                    pendingStart = false;
                    if (playState == 1) {
                        play();
                        seek((int)lastPosition);
                    }
                }
            } else {
                BelriNoLog.e(TAG, "onSurfaceCreated: unmatched render callback\n");
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView.ISurfaceHolder holder) {
            BelriNoLog.d(TAG, "onSurfaceDestroyed()");
            surfaceCreated = false;
            if (holder.getRenderView() == renderView) {
                surfaceHolder = null;
                // Only detaches the display; the player is neither stopped nor released when the
                // surface goes away.
                releaseWithoutStop();
            } else {
                BelriNoLog.e(TAG, "onSurfaceDestroyed: unmatched render callback\n");
            }
        }
    };


    /**
     * Copies the current frame into an ARGB bitmap of the video size and encodes it as JPEG at
     * quality 100. Returns an empty array when there is no player, the size is unknown, or the
     * frame copy fails, never null.
     */
    public byte[] takeSnapshot() {
        if (sharedPlayer == null || mediaPlayer == null) return new byte[0];
        int mVideoWidth = mediaPlayer.getVideoWidth();
        int mVideoHeight = mediaPlayer.getVideoHeight();
        byte[] snapshotData = null;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            Bitmap bitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
            if (sharedPlayer.getCurrentFrame(bitmap)) {
                // Convert bitmap to byte[]
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                snapshotData = baos.toByteArray();
            }
        }
        return snapshotData == null ? new byte[0] : snapshotData;
    }

    public void setRtmpLink(String rtmpLink) {
        this.rtmpLink = rtmpLink;
    }

    public void setRtspMode(int rtspMode) {
        this.rtspMode = rtspMode;
    }

    /**
     * Optional external listener, called from preparedListenerInternal.
     */
    public IMediaPlayer.OnPreparedListener preparedListener;
    /**
     * Reads size and sample aspect ratio from the player rather than the callback arguments, and
     * ignores a zero size while still storing it.
     */
    public IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            FNVideoView.this.sarNum = mp.getVideoSarNum();
            FNVideoView.this.sarDen = mp.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(FNVideoView.this.sarNum, FNVideoView.this.sarDen);
                }

                container.requestLayout();
            }
        }
    };

    /**
     * Marks the player prepared before anything else so the pending seek below passes
     * isInPlaybackState and seeks directly.
     */
    public IMediaPlayer.OnPreparedListener preparedListenerInternal = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            if (seekWhenReady != 0) {
                seek((int)seekWhenReady);
            }
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(sarNum, sarDen);

                    // With a render view that waits for resize, playback starts later from
                    // onSurfaceChanged once the surface matches the video size.
                    boolean wait = (renderView.shouldWaitForResize() && (surfaceWidth != videoWidth || surfaceHeight != videoHeight));
                    if (!wait && targetState == STATE_PLAYING)
                        startPlayback();
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (targetState == STATE_PLAYING) {
                    startPlayback();
                }
            }
        }
    };

    /**
     * Returns -1 and 0 respectively when the player is not in a playback state.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }

        return -1;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Asks the player only in a playback state, so an unprepared or released player reads as not
     * playing.
     */
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void releaseWithoutStop() {
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }

    /**
     * For live video a playing stream is stopped and released instead of paused: stop() sets
     * playState to 3 and posts the stop callbacks, so the pause notification below is then
     * skipped. For other video the player pauses and currentState becomes STATE_PAUSED.
     */
    public void pause() {
        BelriNoLog.d(TAG, "pause(): mCurrentState = " + currentState + ", CurPosition = " + (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0));
        if (mediaPlayer == null) return;
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                if (liveVideo) {
                    stop();
                } else {
                    mediaPlayer.pause();
                    currentState = STATE_PAUSED;
                }
                // Ends the position tick so no time updates are sent while paused.
                playbackHandler.removeMessages(playbackStart);
            }
        }
        targetState = STATE_PAUSED;
        // The pause notification is sent only when leaving playState 0 or 1, so repeated pause()
        // calls report once.
        if (playState == 0 || playState == 1) {
            playState = 2;
            renderHandler.post(new PauseNotifier(this));
        }
        BelriNoLog.d(TAG, "onPause():  mCurrentState = " + currentState);
    }


    public boolean canPause() {
        return canPause;
    }

    /**
     * Fixed answers that do not depend on the player or its state.
     */
    public boolean canSeekBackward() {
        return false;
    }

    public boolean canSeekForward() {
        return false;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public boolean isLocalDataSource() {
        return localDataSource;
    }

    public FNVideoController getVideoController() {
        return videoController;
    }

    /**
     * Drops the controller and removes its view; calling setVideoController again builds a new
     * controller view.
     */
    public void removeVideoController() {
        videoController = null;
        removeView(controllerView);
        controllerView = null;
    }

    public RelativeLayout controllerView;

    public long seekWhenReady;

    /**
     * Completion releases the player through stopPlayback, which returns both states to
     * STATE_IDLE, and then reports completion once through setCompleted.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            stopPlayback();
            setCompleted(FNVideoView.this);
        }
    };

    /**
     * Rendering start reports playing; a rotation change is stored so a later render view also
     * gets it through setRenderView.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    setPlaying(FNVideoView.this);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    videoRotation = extra;
                    BelriNoLog.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderView != null)
                        renderView.setVideoRotation(extra);
                    break;
            }
            return true;
        }
    };

    /**
     * Sets playState to 3 directly, so a following stop() or setCompleted sends no second
     * notification; the error notifier itself is posted on every call.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            BelriNoLog.d(TAG, "Error: " + framework_err + "," + impl_err);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            playState = 3;
            lastPosition = 0;
            renderHandler.post(new ErrorNotifier(FNVideoView.this));
            BelriNoLog.d(TAG, "onErrorOccur():  mCurrentState = " + currentState);

            return true; // error handled
        }
    };

    public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };
    /**
     * Returns the last buffering percent only while a player exists; play(String) resets it to 0
     * for a new source.
     */
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        }

        return 0;
    }

    /**
     * Advances through the six aspectRatios entries and wraps: from index 5, 6 % 6 brings it back
     * to 0 and SURFACE_BEST_FIT.
     */
    public int toggleAspectRatio() {
        aspectIndex++;
        aspectIndex %= aspectRatios.length;
        aspectRatio = aspectRatios[aspectIndex];
        if (renderView != null)
            renderView.setAspectRatio(aspectRatio);
        return aspectRatio;
    }
}
