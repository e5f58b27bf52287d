/*
 * Shows a still image through an MDVRLibrary that draws onto a GLSurfaceView child of this layout.
 * Either init overload replaces that child and builds a fresh library: the first uses a provider
 * and listeners built around this view, and the second uses a bitmap the caller gives. setBitmap
 * tears the old library down and rebuilds it through the second overload. loadPhoto fetches an
 * image with Picasso and hands the decoded bitmap to a texture callback. The lifecycle methods and
 * mode getters forward to the library, and do nothing or return 0 while it is null; an orientation
 * change re-fits the layout and re-applies the interactive mode.
 */
package com.zenlavik.player.fnplayerlib.FN360Player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import belrino.vr.photo.PhotoNotSupportListener;
import belrino.vr.photo.PhotoClickListener;
import belrino.vr.photo.ViewBitmapProvider;
import belrino.vr.photo.PhotoNotSupportListenerAlt;
import belrino.vr.photo.PhotoClickListenerAlt;
import belrino.vr.photo.BitmapPhotoProvider;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FNVRPhotoView extends FrameLayout {

    /**
     * Null until an init overload runs; the forwarding methods below check for that, but
     * getVRLibrary can return null.
     */
    public MDVRLibrary vrLibrary;
    public GLSurfaceView glSurfaceView;
    public Uri uri = null;
    public Context context;
    /**
     * Last orientation handled by onConfigurationChanged; -1 matches no Configuration orientation
     * value, so the first change always passes the comparison.
     */
    public int orientation = -1;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, and a local one
     * could be collected before the image arrives; each loadPhoto call replaces it.
     */
    public Target picassoTarget;

    /**
     * Static, so one value is shared by every instance of this class; this file only reads it, in
     * getMotionSupport.
     */
    public static boolean motionSupport = true;

    /**
     * Builds no surface or library, so until init or setBitmap runs the getters return 0 and
     * pause, play and stop do nothing.
     */
    public FNVRPhotoView(Context context) {
        super(context);
        this.context = context;
    }

    public FNVRPhotoView(Context context, Uri uri) {
        super(context);
        this.context = context;
        this.uri = uri;
        init(context);
    }

    /**
     * The context must be an Activity because the builder call casts it. The library is built with
     * motion interaction and pinch zoom, and gets its image from a ViewBitmapProvider wrapping
     * this view.
     */
    public void init(Context context) {
        this.context = context;
        // Drops the surface of any earlier init so the layout holds a single GLSurfaceView.
        removeAllViews();

        // Runs before the surface is added; when called from the constructor the view has no
        // layout params yet, so nothing changes.
        adjustLayout();

        glSurfaceView = new GLSurfaceView(this.context);
        addView(glSurfaceView);

        vrLibrary = MDVRLibrary.with((Activity)context)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                .asBitmap(new ViewBitmapProvider(this))
                .gesture(new PhotoClickListener(this))
                .pinchEnabled(true)
                .ifNotSupport(new PhotoNotSupportListener(this))
                .build(glSurfaceView);
    }

    /**
     * Same steps as init(Context), but the image comes from the given bitmap through
     * BitmapPhotoProvider, and the listeners are the Alt classes; setBitmap rebuilds through this
     * overload.
     */
    public void init(Context context, Bitmap bitmap) {
        this.context = context;
        removeAllViews();

        adjustLayout();

        glSurfaceView = new GLSurfaceView(this.context);
        addView(glSurfaceView);

        vrLibrary = MDVRLibrary.with((Activity)context)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                .asBitmap(new BitmapPhotoProvider(this, bitmap))
                .gesture(new PhotoClickListenerAlt(this))
                .ifNotSupport(new PhotoNotSupportListenerAlt(this))
                .pinchEnabled(true)
                .build(glSurfaceView);
    }

    /**
     * Works asynchronously: the callback gets the bitmap later on success, or the error drawable's
     * bitmap on failure; with no error drawable the callback is not called at all.
     */
    public final void loadPhoto(Uri uri, final MD360BitmapTexture.Callback callback) {
        picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                callback.texture(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (errorDrawable != null)
                    callback.texture(((BitmapDrawable) errorDrawable).getBitmap());
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };

        // centerInside keeps the aspect ratio inside 3072 by 2048, so a 6000 by 3000 image scales
        // by min(3072/6000, 2048/3000) = 0.512 to 3072 by 1536; NO_CACHE and NO_STORE make Picasso
        // skip its memory cache on both read and write.
        Picasso.with(context)
                .load(uri)
                .resize(3072, 2048)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(picassoTarget);
    }

    // Switch through touch mode and back so the current interactive mode is re-applied.
    public final void resetInteractiveMode() {
        if (vrLibrary != null) {
            // Read before switching, since after the first switch the library would report touch
            // mode instead.
            int mode = vrLibrary.getInteractiveMode();
            vrLibrary.switchInteractiveMode((Activity)context, MDVRLibrary.INTERACTIVE_MODE_TOUCH);
            vrLibrary.switchInteractiveMode((Activity)context, mode);
        }
    }

    /**
     * Portrait takes the full width and half the display height, centred, so a 1920-pixel-tall
     * display gives 960; any other orientation fills the parent. Only FrameLayout and
     * RelativeLayout params are handled, and with any other type, or null params, the layout stays
     * as it was.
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

    public int getDisplayMode() {
        if (vrLibrary != null)
            return vrLibrary.getDisplayMode();
        return 0;
    }

    public int getInteractiveMode() {
        if (vrLibrary != null)
            return vrLibrary.getInteractiveMode();
        return 0;
    }

    public int getProjectionMode() {
        if (vrLibrary != null)
            return vrLibrary.getProjectionMode();
        return 0;
    }

    public MDVRLibrary getVRLibrary() {
        return vrLibrary;
    }

    public void pause() {
        if (vrLibrary != null)
            vrLibrary.onPause(context);
    }

    public void play() {
        if (vrLibrary != null)
            vrLibrary.onResume(context);
    }

    /**
     * Recreates the whole library for the new bitmap and resumes it at once; the previous library
     * is paused and destroyed before being replaced.
     */
    public void setBitmap(Bitmap bitmap) {
        if (vrLibrary != null) {
            vrLibrary.onPause(context);
            vrLibrary.onDestroy();
        }
        init(context, bitmap);
        // init always assigns vrLibrary, so this resume cannot meet null.
        vrLibrary.onResume(context);
    }

    public void stop() {
        // Unlike setBitmap, this leaves vrLibrary assigned; only init or setBitmap builds a new
        // one.
        if (vrLibrary != null)
            vrLibrary.onDestroy();
    }

    public void switchDisplayMode(Activity activity, int displayMode) {
        if (vrLibrary != null)
            vrLibrary.switchDisplayMode(activity, displayMode);
    }

    public void switchInteractiveMode(Activity activity, int interactiveMode) {
        if (vrLibrary != null)
            vrLibrary.switchInteractiveMode(activity, interactiveMode);
    }

    public void switchProjectionMode(Activity activity, int projectionMode) {
        if (vrLibrary != null)
            vrLibrary.switchProjectionMode(activity, projectionMode);
    }

    public boolean getMotionSupport() {
        return motionSupport;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when the orientation really changed; other configuration changes, such as
        // keyboard or locale, pass through.
        if (orientation != newConfig.orientation) {
            adjustLayout();
            resetInteractiveMode();

            // Recorded after the relayout so the next comparison is against the orientation just
            // handled.
            orientation = newConfig.orientation;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (vrLibrary != null)
            vrLibrary.handleTouchEvent(ev);
        // Returning true claims each gesture, so the view keeps receiving the move and up events
        // that the library's drag and pinch handling needs.
        return true;
    }
}
