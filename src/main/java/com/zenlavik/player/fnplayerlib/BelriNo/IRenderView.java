package com.zenlavik.player.fnplayerlib.BelriNo;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view the video is drawn on (SurfaceRenderView, TextureRenderView). It is sized from the video
 * through MeasureHelper and tells its IRenderCallbacks when its surface comes and goes.
 */
public interface IRenderView {

    View getView();

    /**
     * True when playback should wait until the surface has been resized to the video size.
     */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * Sample aspect ratio as a fraction; for example, 4 and 3 mean each pixel is shown 4/3 as wide
     * as it is tall.
     */
    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull IRenderCallback callback);

    void removeRenderCallback(@NonNull IRenderCallback callback);

    /**
     * The surface of one render view, as handed to the callbacks.
     */
    interface ISurfaceHolder {

        void bindToMediaPlayer(IMediaPlayer mp);

        @NonNull
        IRenderView getRenderView();

        /**
         * Each of these three may be null, so a caller has to check the one it uses.
         */
        @Nullable
        SurfaceHolder getSurfaceHolder();

        @Nullable
        Surface openSurface();

        @Nullable
        SurfaceTexture getSurfaceTexture();
    }

    interface IRenderCallback {
        /**
         * @param width  could be 0
         * @param height could be 0
         */
        void onSurfaceCreated(@NonNull ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int width, int height);

        /**
         * After this call the holder's surface should no longer be drawn to.
         */
        void onSurfaceDestroyed(@NonNull ISurfaceHolder holder);
    }
}
