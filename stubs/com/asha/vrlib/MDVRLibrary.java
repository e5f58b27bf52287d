// Stand-in for the MD360 VR library's MDVRLibrary (not served): a renderer that draws nothing, keeps its modes and takes touch.
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MDVRLibrary {
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;
    public static final int DISPLAY_MODE_NORMAL = 101;

    // Drag distance that still counts as a click, and the view turn per dragged pixel.
    public static final float CLICK_SLOP = 10f;
    public static final float DEGREES_PER_PIXEL = 0.2f;

    @Retention(RetentionPolicy.SOURCE)
    public @interface InteractiveMode {
    }

    public interface IGestureListener {
        void onClick(MotionEvent e);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public final GLSurfaceView glSurfaceView;
    public int displayMode;
    public int interactiveMode;
    public int projectionMode;
    public boolean pinchEnabled;
    public BarrelDistortionConfig barrelDistortionConfig;
    public IGestureListener gestureListener;
    public INotSupportCallback notSupportCallback;
    public Bitmap bitmap;
    public int textureWidth;
    public int textureHeight;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public boolean resumed;
    public float yaw;
    public float pitch;
    public float scale = 1f;
    public float touchX, touchY, downX, downY, pinchDistance;

    /**
     * The video surface and the bitmap are handed over on the main thread after the library is
     * made, as a renderer does once its GL surface exists.
     */
    public MDVRLibrary(Builder builder, GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        displayMode = builder.displayMode;
        interactiveMode = builder.interactiveMode;
        projectionMode = builder.projectionMode;
        pinchEnabled = builder.pinchEnabled;
        barrelDistortionConfig = builder.barrelDistortionConfig;
        gestureListener = builder.gestureListener;
        notSupportCallback = builder.notSupportCallback;
        checkMotion(builder.activity, interactiveMode);

        Handler main = new Handler(Looper.getMainLooper());
        final IOnSurfaceReadyCallback surfaceReadyCallback = builder.surfaceReadyCallback;
        if (surfaceReadyCallback != null) {
            // The texture is named 0 and is made with no GL context, and nothing here updates or
            // draws it, so video written to this Surface is never shown.
            surfaceTexture = new SurfaceTexture(0);
            surface = new Surface(surfaceTexture);
            main.post(new Runnable() {
                @Override
                public void run() {
                    surfaceReadyCallback.onSurfaceReady(surface);
                }
            });
        }
        final IBitmapProvider bitmapProvider = builder.bitmapProvider;
        if (bitmapProvider != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    bitmapProvider.onProvideBitmap(new MD360BitmapTexture.Callback() {
                        @Override
                        public void texture(Bitmap texture) {
                            // The bitmap is only kept in the field; it is never uploaded to a
                            // texture or shown, as it is by the library.
                            bitmap = texture;
                        }
                    });
                }
            });
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    // Motion modes need a rotation sensor; without one the not-support callback hears the mode.
    public final void checkMotion(Context context, int mode) {
        if (mode == INTERACTIVE_MODE_TOUCH || notSupportCallback == null) return;
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null)
            notSupportCallback.onNotSupport(mode);
    }

    /**
     * Only a flag is set here; neither the GL view nor the motion sensors are resumed or paused,
     * which the library does on these calls.
     */
    public void onResume(Context context) {
        resumed = true;
    }

    public void onPause(Context context) {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
    }

    public void onTextureResize(float width, float height) {
        textureWidth = (int) width;
        textureHeight = (int) height;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void switchDisplayMode(Activity activity, int mode) {
        // The mode is only stored; the view is not rebuilt for the new mode, as it is by the
        // library on a switch.
        displayMode = mode;
    }

    public int getInteractiveMode() {
        return interactiveMode;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        interactiveMode = mode;
        checkMotion(activity, mode);
    }

    public int getProjectionMode() {
        return projectionMode;
    }

    public void switchProjectionMode(Activity activity, int mode) {
        projectionMode = mode;
    }

    public void setGestureListener(IGestureListener listener) {
        gestureListener = listener;
    }

    /**
     * A tap goes to the gesture listener; a drag turns the view unless motion alone steers it; two
     * fingers zoom when pinch is on.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = downX = event.getX();
                touchY = downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (pinchEnabled && pinchDistance > 0) {
                        float d = distance(event);
                        scale *= d / pinchDistance;
                        pinchDistance = d;
                    }
                } else if (interactiveMode != INTERACTIVE_MODE_MOTION) {
                    // Yaw, pitch and scale stay in these fields; no view turns or zooms from them.
                    yaw += (event.getX() - touchX) * DEGREES_PER_PIXEL;
                    pitch += (event.getY() - touchY) * DEGREES_PER_PIXEL;
                }
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) <= CLICK_SLOP
                        && pinchDistance == 0 && gestureListener != null)
                    gestureListener.onClick(event);
                pinchDistance = 0;
                break;
        }
        return true;
    }

    public final float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public static class Builder {
        public final Activity activity;
        public int displayMode = DISPLAY_MODE_NORMAL;
        public int interactiveMode = INTERACTIVE_MODE_MOTION;
        public int projectionMode;
        public boolean pinchEnabled;
        public BarrelDistortionConfig barrelDistortionConfig;
        public IGestureListener gestureListener;
        public INotSupportCallback notSupportCallback;
        public IOnSurfaceReadyCallback surfaceReadyCallback;
        public IBitmapProvider bitmapProvider;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder projectionMode(int mode) {
            projectionMode = mode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceReadyCallback = callback;
            return this;
        }

        public Builder asBitmap(IBitmapProvider provider) {
            bitmapProvider = provider;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            notSupportCallback = callback;
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            pinchEnabled = enabled;
            return this;
        }

        public Builder barrelDistortionConfig(BarrelDistortionConfig config) {
            barrelDistortionConfig = config;
            return this;
        }

        public Builder gesture(IGestureListener listener) {
            gestureListener = listener;
            return this;
        }

        public MDVRLibrary build(GLSurfaceView glSurfaceView) {
            return new MDVRLibrary(this, glSurfaceView);
        }
    }
}
