/*
 * Shows video frames in a TextureView and hands its SurfaceTexture to a media player. Sizing calls
 * are passed to MeasureHelper, and onMeasure reports what MeasureHelper computes.
 * RenderSurfaceListener is installed as the view's texture listener. It records the current
 * texture, the size and whether a size change has arrived, and forwards each lifecycle event to
 * every registered IRenderCallback, wrapped in a RenderSurfaceHolder. addRenderCallback replays
 * that recorded state to a callback added after the texture exists, and bindToMediaPlayer changes
 * what the listener returns when the texture is destroyed.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.ISurfaceTextureHolder;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureRenderView extends TextureView implements IRenderView {
    public MeasureHelper measureHelper;

    public TextureRenderView(Context context) {
        super(context);
        initView();
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public RenderSurfaceListener surfaceListener;

    /**
     * Every constructor calls this, so both fields exist before the first measure pass or texture
     * event. A later setSurfaceTextureListener call on this view would replace the listener, and
     * the render callbacks would then stop receiving events.
     */
    public final void initView() {
        measureHelper = new MeasureHelper(this);
        surfaceListener = new RenderSurfaceListener(this);
        setSurfaceTextureListener(surfaceListener);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class name in place of TextureView's.
        event.setClassName(TextureRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TextureRenderView.class.getName());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs go to MeasureHelper together with the values the setters below pass in. The
        // view adopts whatever width and height MeasureHelper computes, so a setter change only
        // shows after a new measure pass.
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        // requestLayout makes onMeasure run again so the new mode takes effect.
        measureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        // Besides telling MeasureHelper, this rotates the view itself by the same number of
        // degrees.
        measureHelper.setVideoRotation(degree);
        setRotation(degree);
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        // Non-positive parts, such as 0/0, are ignored: the previous ratio stays and no relayout
        // is requested.
        if (videoSarNum > 0 && videoSarDen > 0) {
            measureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero or negative dimension leaves the stored size and the layout unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public boolean shouldWaitForResize() {
        // Always false for this view, so callers never wait on a resize here.
        return false;
    }

    @Override
    public void addRenderCallback(IRenderCallback renderCallback) {
        // The map serves as a set keyed by the callback, so adding the same callback twice keeps
        // one entry. ConcurrentHashMap rejects a null callback with a NullPointerException.
        surfaceListener.callbacks.put(renderCallback, renderCallback);

        // A callback added late gets the events it missed. It receives onSurfaceCreated if a
        // texture is recorded, then onSurfaceChanged if a size change was seen since the last
        // create or destroy. Both calls share one holder, and the format is 0, as in the listener.
        RenderSurfaceHolder surfaceHolder = null;
        if (surfaceListener.surfaceTexture != null) {
            surfaceHolder = new RenderSurfaceHolder(surfaceListener.viewRef.get(), surfaceListener.surfaceTexture);
            renderCallback.onSurfaceCreated(surfaceHolder, surfaceListener.width, surfaceListener.height);
        }

        if (surfaceListener.sizeChanged) {
            if (surfaceHolder == null)
                surfaceHolder = new RenderSurfaceHolder(surfaceListener.viewRef.get(), surfaceListener.surfaceTexture);
            renderCallback.onSurfaceChanged(surfaceHolder, 0, surfaceListener.width, surfaceListener.height);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback renderCallback) {
        // Removing a callback stops its future events; a callback that is not in the map is
        // ignored.
        surfaceListener.callbacks.remove(renderCallback);
    }

    /**
     * Pairs the view with one SurfaceTexture. Holders are built per event, so a holder keeps the
     * texture it was built with even after the listener records a newer one.
     */
    public static final class RenderSurfaceHolder implements ISurfaceHolder {
        public SurfaceTexture surfaceTexture;
        public TextureRenderView renderView;

        public RenderSurfaceHolder(@NonNull TextureRenderView renderView, @Nullable SurfaceTexture surfaceTexture) {
            this.renderView = renderView;
            this.surfaceTexture = surfaceTexture;
        }

        @NonNull
        @Override
        public IRenderView getRenderView() {
            return renderView;
        }

        @Nullable
        @Override
        public SurfaceHolder getSurfaceHolder() {
            // This holder is backed by a texture, so it has no SurfaceHolder to return.
            return null;
        }

        @Nullable
        @Override
        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        @Nullable
        @Override
        public Surface openSurface() {
            // Returns null before a texture exists; otherwise each call returns a new Surface over
            // the same texture.
            if (surfaceTexture == null)
                return null;
            return new Surface(surfaceTexture);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp == null) return;
            if (mp instanceof ISurfaceTextureHolder) {
                ISurfaceTextureHolder textureHolder = (ISurfaceTextureHolder) mp;
                // From now on the listener returns false from onSurfaceTextureDestroyed. By the
                // TextureView contract, the view then does not release the texture itself.
                renderView.surfaceListener.keepSurface = false;

                SurfaceTexture surfaceTexture = textureHolder.getSurfaceTexture();
                // A texture the player already holds is attached to this view, using
                // setSurfaceTexture, which needs API 16. Otherwise the player is given this
                // holder's texture.
                if (surfaceTexture != null) {
                    renderView.setSurfaceTexture(surfaceTexture);
                } else {
                    textureHolder.setSurfaceTexture(this.surfaceTexture);
                }
            } else {
                // Other players get a new Surface over the texture, or null when the holder has
                // none.
                mp.setSurface(this.surfaceTexture == null ? null : new Surface(this.surfaceTexture));
            }
        }
    }

    /**
     * Its fields are read by addRenderCallback and bindToMediaPlayer as well as set here. The view
     * is held only through a weak reference.
     */
    public static final class RenderSurfaceListener implements SurfaceTextureListener {
        public WeakReference<TextureRenderView> viewRef;
        public SurfaceTexture surfaceTexture;
        public int width;
        public int height;
        public boolean sizeChanged;
        public boolean keepSurface = true;

        public RenderSurfaceListener(@NonNull TextureRenderView renderView) {
            viewRef = new WeakReference<>(renderView);
        }

        /**
         * Key and value are the same callback. ConcurrentHashMap lets events iterate the keys
         * while callbacks are added or removed, without a ConcurrentModificationException.
         */
        public Map<IRenderCallback, Object> callbacks = new ConcurrentHashMap<>();

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            this.surfaceTexture = surface;
            // Creation reports width and height 0, not the sizes passed in, and clears
            // sizeChanged. A real size reaches callbacks only through a later size change event.
            this.sizeChanged = false;
            this.width = 0;
            this.height = 0;

            ISurfaceHolder surfaceHolder = new RenderSurfaceHolder(viewRef.get(), surface);
            for (IRenderCallback renderCallback : callbacks.keySet()) {
                renderCallback.onSurfaceCreated(surfaceHolder, this.width, this.height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            this.surfaceTexture = surface;
            // sizeChanged stays true until the next create or destroy, so callbacks added later
            // are also told this size.
            this.sizeChanged = true;
            this.width = width;
            this.height = height;

            ISurfaceHolder surfaceHolder = new RenderSurfaceHolder(viewRef.get(), surface);
            for (IRenderCallback renderCallback : callbacks.keySet()) {
                renderCallback.onSurfaceChanged(surfaceHolder, 0, this.width, this.height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            this.surfaceTexture = surface;
            this.sizeChanged = false;
            this.width = 0;
            this.height = 0;

            ISurfaceHolder surfaceHolder = new RenderSurfaceHolder(viewRef.get(), surface);
            for (IRenderCallback renderCallback : callbacks.keySet()) {
                renderCallback.onSurfaceDestroyed(surfaceHolder);
            }

            // When this is true, TextureView releases the texture itself. It becomes false only
            // after bindToMediaPlayer binds a texture-holding player, and nothing here sets it
            // back to true.
            return keepSurface;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * Each call returns a new holder with the texture recorded so far, which is null before the
     * first onSurfaceTextureAvailable.
     */
    public ISurfaceHolder getSurfaceHolder() {
        return new RenderSurfaceHolder(this, surfaceListener.surfaceTexture);
    }
}
