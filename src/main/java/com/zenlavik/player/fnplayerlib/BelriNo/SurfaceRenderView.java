/*
 * A SurfaceView that sizes itself to the video through a MeasureHelper and passes its surface's
 * life cycle to registered render callbacks. MySurfaceCallback listens on the view's SurfaceHolder
 * and records the latest holder, format and size. It forwards each created, changed or destroyed
 * event to every callback, wrapped in an InternalSurfaceHolder. addRenderCallback replays the
 * current state to a newly added callback, and the wrapper binds a media player to the holder
 * through setDisplay.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlavik.player.utils.BelriNoLog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.ISurfaceTextureHolder;

public class SurfaceRenderView extends SurfaceView implements IRenderView {

    //--------------------
    // Layout & Measure
    //--------------------
    public MeasureHelper measureHelper;

    public SurfaceRenderView(Context context) {
        super(context);
        initView();
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Shared by every constructor. It creates the measure helper and registers the surface
     * callback before any surface exists, so no holder event is missed.
     */
    public final void initView() {
        measureHelper = new MeasureHelper(this);
        surfaceCallback = new MySurfaceCallback(this);
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL); // 一般表面 Normal
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(SurfaceRenderView.class.getName());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SurfaceRenderView.class.getName());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizing is delegated to the helper with the parent's specs, and its result is applied as
        // this view's measured size.
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        // Makes onMeasure run again with the new mode.
        requestLayout();  // 要求重新佈局
    }

    @Override
    public void setVideoRotation(int degree) {
        // Only logs; this view forwards no rotation to the measure helper.
        BelriNoLog.e("", "SurfaceView doesn't support rotation (" + degree + ")!\n");
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        // Non-positive values are ignored, leaving the previous ratio in place.
        if (videoSarNum > 0 && videoSarDen > 0) {
            measureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            measureHelper.setVideoSize(width, height);
            // setFixedSize makes the surface buffer match the video's pixel size, while the view's
            // on-screen size still comes from onMeasure.
            getHolder().setFixedSize(width, height);
            requestLayout();
        }
    }

    //--------------------
    // SurfaceViewHolder
    //--------------------
    public static final class MySurfaceCallback implements SurfaceHolder.Callback {

        public SurfaceHolder surfaceHolder;
        public boolean hasSurface;
        public int format;
        public int surfaceWidth;
        public int surfaceHeight;

        public WeakReference<SurfaceRenderView> renderViewRef;
        /**
         * Used as a concurrent set, with each callback mapped to itself, so callbacks can be added
         * or removed while an event loop walks the keys.
         */
        public Map<IRenderCallback, Object> callbacks = new ConcurrentHashMap<>(); // hash table

        public MySurfaceCallback(@NonNull SurfaceRenderView renderView) {
            renderViewRef = new WeakReference<>(renderView);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            // Only this event sets hasSurface, marking a surface whose format and size are known.
            hasSurface = true;

            this.format = format;
            surfaceWidth = width;
            surfaceHeight = height;

            InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(renderViewRef.get(), this.surfaceHolder);
            for (IRenderCallback callback : callbacks.keySet())
                callback.onSurfaceChanged(surfaceHolder, format, width, height);

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // A new surface has no size yet, so the fields are zeroed and callbacks get 0 × 0
            // until surfaceChanged arrives.
            hasSurface = false;

            this.format = 0;
            this.surfaceWidth = 0;
            this.surfaceHeight = 0;

            InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(renderViewRef.get(), this.surfaceHolder);
            for (IRenderCallback callback : callbacks.keySet())
                callback.onSurfaceCreated(surfaceHolder, this.surfaceWidth, this.surfaceHeight);

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The holder is dropped, so callbacks receive a wrapper whose openSurface returns
            // null.
            surfaceHolder = null;
            hasSurface = false;

            format = 0;
            surfaceWidth = 0;
            surfaceHeight = 0;

            InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(renderViewRef.get(), this.surfaceHolder);
            for (IRenderCallback callback : callbacks.keySet())
                callback.onSurfaceDestroyed(surfaceHolder);

        }

    }

    public MySurfaceCallback surfaceCallback;

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        // A late subscriber gets the events it missed, in order: created if a holder exists, then
        // changed if a size is known.
        surfaceCallback.callbacks.put(callback, callback);
        InternalSurfaceHolder surfaceHolder = null;
        if (surfaceCallback.surfaceHolder != null) {
            surfaceHolder = new InternalSurfaceHolder(surfaceCallback.renderViewRef.get(), surfaceCallback.surfaceHolder);
            callback.onSurfaceCreated(surfaceHolder, surfaceCallback.surfaceWidth, surfaceCallback.surfaceHeight);
        }

        if (surfaceCallback.hasSurface) {
            if (surfaceHolder == null)
                surfaceHolder = new InternalSurfaceHolder(surfaceCallback.renderViewRef.get(), surfaceCallback.surfaceHolder);
            callback.onSurfaceChanged(surfaceHolder, surfaceCallback.format, surfaceCallback.surfaceWidth, surfaceCallback.surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        surfaceCallback.callbacks.remove(callback);
    }

    /**
     * Per-event wrapper pairing this view with the current holder. It offers a SurfaceHolder and
     * returns null for the SurfaceTexture.
     */
    public static final class InternalSurfaceHolder implements IRenderView.ISurfaceHolder {

        public SurfaceRenderView renderView;
        public SurfaceHolder surfaceHolder;

        public InternalSurfaceHolder(@NonNull SurfaceRenderView renderView, @Nullable SurfaceHolder surfaceHolder) {
            this.renderView = renderView;
            this.surfaceHolder = surfaceHolder;
        }

        @NonNull
        @Override
        public IRenderView getRenderView() {
            return renderView;
        }

        @Nullable
        @Override
        public SurfaceHolder getSurfaceHolder() {
            return surfaceHolder;
        }

        @Nullable
        @Override
        public SurfaceTexture getSurfaceTexture() {
            return null;
        }

        @Nullable
        @Override
        public Surface openSurface() {
            if (surfaceHolder == null) return null;
            return surfaceHolder.getSurface();
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // A null player is ignored. A player that also takes surface textures has its texture
            // cleared first, and then this holder is set as its display.
            if (mp != null) {
                if ((mp instanceof ISurfaceTextureHolder))
                    ((ISurfaceTextureHolder) mp).setSurfaceTexture(null);

                mp.setDisplay(surfaceHolder);
            }
        }


    }
}
