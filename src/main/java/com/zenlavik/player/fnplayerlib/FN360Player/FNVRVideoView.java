/*
 * Plays a video through a MediaPlayerWrapper whose output an MDVRLibrary draws onto a
 * GLSurfaceView child of this layout. Each constructor stores its settings; then setupSurface
 * creates the surface, and setupPlayer initialises the wrapper and builds the library on that
 * surface. The library hands back a Surface through surfaceReadyCallback, and it is attached to
 * the player. play, pause, stop and destroy forward lifecycle calls to both objects; stop, destroy
 * or a completed video drops the library, so the next play(Uri) rebuilds surface, player and
 * library. Player events reach videoViewListener, which forwards them to an optional
 * OnFN360PlayerListener.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import belrino.vr.photo.VideoPreparedListener;
import belrino.vr.photo.VideoSizeChangedListener;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.BarrelDistortionConfig;

import java.io.IOException;

public class FNVRVideoView extends FrameLayout {

    public String tag = FNVRVideoView.class.getSimpleName();
    public Context context = null;

    /**
     * Projection passed to the library builder; only the two constructors taking a projectionMode
     * override it, and it is read only when a library is built.
     */
    public int projectionMode = 219;
    /**
     * Static and shared by every instance: the not-support callback in createVRLibrary clears it,
     * and nothing in this file sets it back to true.
     */
    public static boolean motionSupport = true;
    public MDVRLibrary vrLibrary;
    /**
     * Created with the view and never reassigned in this class, so the methods that call it
     * without a null check can rely on it.
     */
    public MediaPlayerWrapper mediaPlayer = new MediaPlayerWrapper();
    public GLSurfaceView glSurfaceView;
    public OnFN360PlayerListener listener;
    public int orientation = -1;
    /**
     * Remembered so that play(Uri) can re-apply it after rebuilding the player.
     */
    public boolean hardwareDecoding = false;
    /**
     * Static, so the last value set through any instance is what play re-applies on every
     * instance.
     */
    public static boolean liveDecoding = false;
    /**
     * Passed to the wrapper's init together with sourceUrl; the default 0 equals RTSP_MODE_UDP.
     */
    public int rtspMode = 0;
    public final static int RTSP_MODE_UDP = 0;
    public final static int RTSP_MODE_TCP = 1;
    public String sourceUrl = null;

    /**
     * Uses rtspMode 0 and a null sourceUrl, and opens no media; play(Uri) supplies a source later.
     */
    public FNVRVideoView(Context context) {
        super(context);
        this.context = context;

        // Field initializers such as mediaPlayer, surfaceReadyCallback and videoViewListener have
        // already run by this point, so setupPlayer finds them set.
        setupSurface();
        setupPlayer(context);
    }

    public FNVRVideoView(Context context, Uri uri, int projectionMode) {
        super(context);
        this.context = context;
        // Assigned before setup because setupPlayer reads rtspMode and sourceUrl, and the library
        // builder reads projectionMode.
        this.projectionMode = projectionMode;
        this.sourceUrl = null;
        setupSurface();
        setupPlayer(context);

        // A null uri leaves the player initialised but unopened; if opening fails, onError is
        // reported and prepare is skipped.
        if (uri != null) {
            try {
                mediaPlayer.openRemoteFile(uri.toString());
            } catch (IOException e) {
                e.printStackTrace();

                if (videoViewListener != null) {
                    videoViewListener.onError();
                }
                return;
            }
            mediaPlayer.prepare();
        }
    }
    /**
     * Stores the RTSP transport and source before the wrapper is initialised with them; no media
     * is opened here.
     */
    public FNVRVideoView(Context context, int rtspMode, String sourceUrl) {
        super(context);
        this.context = context;
        this.rtspMode = rtspMode;
        this.sourceUrl = sourceUrl;

        setupSurface();
        setupPlayer(context);
    }
    /**
     * Same flow as the three-argument uri constructor, except that the given sourceUrl reaches the
     * wrapper's init.
     */
    public FNVRVideoView(Context context, Uri uri, int projectionMode, String sourceUrl) {
        super(context);
        this.context = context;
        this.projectionMode = projectionMode;
        this.sourceUrl = sourceUrl;

        setupSurface();
        setupPlayer(context);

        if (uri != null) {
            try {
                mediaPlayer.openRemoteFile(uri.toString());
            } catch (IOException e) {
                e.printStackTrace();
                if (videoViewListener != null) {
                    videoViewListener.onError();
                }
                return;
            }
            mediaPlayer.prepare();
        }
    }

    public FNVRVideoView(Context context, int rtspMode) {
        super(context);
        this.context = context;
        this.rtspMode = rtspMode;
        this.sourceUrl = null;

        setupSurface();
        setupPlayer(context);
    }

    public final void setupSurface() {
        // Drops any earlier children so that after a rebuild in play(Uri) only the new
        // GLSurfaceView remains.
        removeAllViews();

        adjustLayout();

        glSurfaceView = new GLSurfaceView(this.context);
        addView(glSurfaceView);
    }

    /**
     * Must run after setupSurface, since createVRLibrary builds onto glSurfaceView; a library is
     * created only when none exists, so a repeat call keeps the current one.
     */
    public final void setupPlayer(Context context) {
        mediaPlayer.init(rtspMode, sourceUrl);

        mediaPlayer.setPreparedListener(new VideoPreparedListener(this));
        mediaPlayer.setOnFNVideoViewListener(videoViewListener);

        // Registered on the underlying player returned by getPlayer, not on the wrapper.
        mediaPlayer.getPlayer().setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));

        if (vrLibrary == null)
            vrLibrary = createVRLibrary(context, null);
    }

    /**
     * The context must be an Activity because of the cast. A null clickListener is replaced by one
     * that ignores clicks, so the builder always gets a listener; setupPlayer passes null. Barrel
     * distortion gets a scale of 0.95 but is disabled by default.
     */
    public MDVRLibrary createVRLibrary(Context context, MDVRLibrary.IGestureListener clickListener) {
        return MDVRLibrary.with((Activity)context)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
                .projectionMode(projectionMode)
                .asVideo(surfaceReadyCallback)
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        // Writes the static flag, so one unsupported result marks every instance.
                        motionSupport = false;
                    }
                })
                .pinchEnabled(true)
                .barrelDistortionConfig(new BarrelDistortionConfig().setDefaultEnabled(false).setScale(0.95f))
                .gesture(clickListener != null ? clickListener : new MDVRLibrary.IGestureListener() {
                    @Override
                    public void onClick(MotionEvent e) {
                    }
                })
                .build(glSurfaceView);
    }

    // call this method when the surface is ready.
    public MDVRLibrary.IOnSurfaceReadyCallback surfaceReadyCallback = new MDVRLibrary.IOnSurfaceReadyCallback() {
        @Override
        public void onSurfaceReady(Surface surface) {
            // If the wrapper has no player yet, the surface the library offers is not attached.
            if (mediaPlayer.getPlayer() != null) {
                mediaPlayer.getPlayer().setSurface(surface);
            }
        }
    };

    public void play() {
        // Resumes the wrapper first, then the library; after stop the library part is skipped, and
        // the static liveDecoding is re-applied after each library resume.
        mediaPlayer.onResume();

        if (vrLibrary != null) {
            vrLibrary.onResume(context);
            setLiveDecoding(liveDecoding);
        }
    }

    public void play(Uri uri) {
        // vrLibrary is null after stop, destroy or a completed video; the rebuild also pushes the
        // stored hardware decoding flag to the re-initialised wrapper.
        if (vrLibrary == null) {
            setupSurface();
            setupPlayer(context);
            setHardwareDecoding(hardwareDecoding);
        }

        if (uri != null) {
            try {
                // Any exception here, not only IOException as in the constructors, reports onError
                // and returns before anything is resumed.
                mediaPlayer.openRemoteFile(context, uri.toString());
            } catch (Exception e) {
                e.printStackTrace();
                if (videoViewListener != null) {
                    videoViewListener.onError();
                }
                return;
            }
            mediaPlayer.prepare();
        }

        // Also runs when uri is null, resuming whatever the wrapper already holds.
        mediaPlayer.onResume();

        if (vrLibrary != null) {
            vrLibrary.onResume(context);
            setLiveDecoding(liveDecoding);
        }
    }

    public boolean getCurrentFrame(Bitmap bitmap) {
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentFrame(bitmap);
        return false;
    }

    public MDVRLibrary getVRLibrary() {
        return vrLibrary;
    }

    public void pause() {
        mediaPlayer.onPause();
        if (vrLibrary != null)
            vrLibrary.onPause(context);
    }

    public void seekTo(long position) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(position);
    }

    /**
     * Destroys and drops the library reference, like destroy(); the next
     * play(Uri) rebuilds everything.
     */
    public void stop() {
        mediaPlayer.onDestroy();
        if (vrLibrary != null) {
            vrLibrary.onDestroy();
            vrLibrary = null;
        }
    }

    public void destroy() {
        mediaPlayer.onDestroy();

        if (vrLibrary != null) {
            vrLibrary.onDestroy();
            vrLibrary = null;
        }
    }

    /**
     * Bridges wrapper events to the outer listener, which may be null; only onCompletion and
     * onPlaying also act on the view itself.
     */
    public OnFNVideoViewListener videoViewListener = new OnFNVideoViewListener() {

        @Override
        public void onCompletion() {

            // Tears down the player and library before notifying, so a listener that restarts
            // playback must call play(Uri) to get a rebuilt library.
            stop();

            if (listener != null){
                listener.onCompletion();
            }
        }

        @Override
        public void onError() {

            if (listener != null){
                listener.onError();
            }
        }

        @Override
        public void onPause() {

            if (listener != null){
                listener.onPause();
            }
        }

        @Override
        public void onPlaying() {

            // Re-fits the view to the current orientation each time playback reports playing.
            adjustLayout();

            if (listener != null){
                listener.onPlaying();
            }
        }

        @Override
        public void onStop() {

            if (listener != null){
                listener.onStop();
            }
        }

        @Override
        public void onTimeChange(long pos, long max) {

            if (listener != null){
                listener.onTimeChange(pos, max);
            }
        }
    };

    public int getVideoWidth() {

        if (this.mediaPlayer != null)
            return mediaPlayer.getPlayer().getVideoWidth();
        return 0;
    }

    public int getVideoHeight() {

        if (this.mediaPlayer != null)
            return mediaPlayer.getPlayer().getVideoHeight();
        return 0;
    }

    public void setMirror(boolean isMirror) {
        if (this.mediaPlayer != null)
            this.mediaPlayer.setMirror(isMirror);
    }

    public void setOnFN360PlayerListener(OnFN360PlayerListener listener) {

        this.listener = listener;
    }

    public void setHardwareDecoding(boolean enable) {
        // Stored first so that a player rebuilt in play(Uri) gets the same setting.
        this.hardwareDecoding = enable;
        if (this.mediaPlayer != null)
            this.mediaPlayer.enableHardwareDecoding(enable);
    }

    public void setLiveDecoding(boolean enable) {
        // Writes the static field, so every instance re-applies this value on its next play.
        liveDecoding = enable;
        if (this.mediaPlayer != null)
            this.mediaPlayer.setLiveDecoding(enable);
    }

    public void setCacheSize(int cacheSize) {
        if (this.mediaPlayer != null)
            this.mediaPlayer.setCacheSize(cacheSize);
    }

    public void setAudioMute(boolean mute) {

        // setStreamMute changes the device's streams, not only this view's audio, so the muted
        // state outlasts the view.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // mute true mutes the system and music streams and false unmutes them.
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }

    /**
     * Portrait gives full width and half the display height, centred, so a 2400-pixel-tall display
     * gives 1200; other orientations fill the parent. Params of other types, or none yet, leave
     * the layout unchanged.
     */
    public final void adjustLayout() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();

        android.view.ViewGroup.LayoutParams params = getLayoutParams();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) params;
                lParams.gravity = Gravity.CENTER;
                lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lParams.height = height / 2;
                setLayoutParams(lParams);

            } else if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();
                lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lParams.height = height / 2;
                setLayoutParams(lParams);
            }
        } else {
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) params;
                lParams.gravity = Gravity.CENTER;
                lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(lParams);

            } else if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();
                lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(lParams);
            }
        }
    }

    // Switch through touch mode and back so the current interactive mode is re-applied.
    public final void resetInteractiveMode() {
        if (vrLibrary != null) {
            // Saved before the first switch, which would otherwise change what getInteractiveMode
            // returns.
            int mode = vrLibrary.getInteractiveMode();
            vrLibrary.switchInteractiveMode((Activity)context, MDVRLibrary.INTERACTIVE_MODE_TOUCH);
            vrLibrary.switchInteractiveMode((Activity)context, mode);
        }
    }

    public boolean isPlaying() {

        return mediaPlayer.isPlaying();
    }

    public boolean getMotionSupport() {
        return motionSupport;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (vrLibrary != null)
            vrLibrary.handleTouchEvent(ev);
        // Returning true keeps the rest of each gesture coming to this view and on to the library.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The field starts at -1, which differs from every Configuration orientation, so the first
        // change always re-lays out; later, only a real orientation change does.
        if (orientation != newConfig.orientation) {
            adjustLayout();
            resetInteractiveMode();

            orientation = newConfig.orientation;
        }
    }
}
