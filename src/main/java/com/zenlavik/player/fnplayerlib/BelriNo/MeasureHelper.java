/*
 * Works out the size a video view should take within its parent's measure specs, keeping the
 * picture's shape according to the chosen aspect mode. Callers set the video size, sample aspect
 * ratio, rotation and mode, call doMeasure from onMeasure, and then read the result through
 * getMeasuredWidth and getMeasuredHeight. The view is held only weakly, so getView returns null
 * once it has been collected.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import android.view.View;

import java.lang.ref.WeakReference;

public final class MeasureHelper {
    public WeakReference<View> viewRef;
    public int videoWidth;
    public int videoHeight;
    /**
     * Sample aspect ratio as numerator and denominator; it is applied only when both are positive.
     */
    public int sarNum;
    public int sarDen;

    public int videoRotation;
    // 0: fit parent, 1: fill parent, 3: match parent, 4: 16:9 fit parent, 5: 4:3 fit parent, other: wrap video size
    public int aspectRatio = 0;
    public int measuredWidth;
    public int measuredHeight;

    public MeasureHelper(View view) {
        viewRef = new WeakReference<>(view);
    }

    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        this.sarNum = videoSarNum;
        this.sarDen = videoSarDen;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 90 or 270 degree rotation, the width and height specs are swapped before any
        // sizing.
        if (this.videoRotation == 90 || this.videoRotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }

        // Fallback for when the video size is unknown: getDefaultSize gives the spec size for
        // AT_MOST and EXACTLY, or the video size when UNSPECIFIED.
        int width = View.getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(this.videoHeight, heightMeasureSpec);
        if (this.aspectRatio == 3) {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
            float specAspectRatio;
            float displayAspectRatio;
            boolean shouldBeWider;
            // Only the case where both specs are AT_MOST honours the aspect mode; the other spec
            // combinations below keep the video's own ratio.
            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                switch (aspectRatio) {
                    case 4:
                        // The 16:9 and 4:3 modes become 9:16 and 3:4 when the video is turned on
                        // its side.
                        displayAspectRatio = 1.7777778f;
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            displayAspectRatio = 0.5625f;
                        }
                        break;
                    case 5:
                        displayAspectRatio = 1.3333334f;
                        if (this.videoRotation == 90 || this.videoRotation == 270) {
                            displayAspectRatio = 0.75f;
                        }
                        break;
                    default:
                        // Pixel ratio corrected by the sample aspect ratio, e.g. 720 × 576 with
                        // 16:15 gives 1.25 × 16 / 15 ≈ 1.333.
                        displayAspectRatio = (float) this.videoWidth / (float) this.videoHeight;
                        if (this.sarNum > 0 && this.sarDen > 0) {
                            displayAspectRatio = displayAspectRatio * (float) this.sarNum / (float) this.sarDen;
                        }
                        break;
                }
                // True when the picture is relatively wider than the space. For 1920 × 1080 in a
                // 1000 × 1000 limit: 1.778 > 1.0, so mode 0 gives 1000 × 562, while mode 1 gives
                // 1777 × 1000 and overflows the width.
                shouldBeWider = displayAspectRatio > specAspectRatio;
                switch (aspectRatio) {
                    case 0:
                    case 4:
                    case 5:
                        // fit inside the parent
                        if (shouldBeWider) {
                            width = widthSpecSize;
                            height = (int) ((float) widthSpecSize / displayAspectRatio);
                        } else {
                            height = heightSpecSize;
                            width = (int) ((float) heightSpecSize * displayAspectRatio);
                        }
                        break;
                    case 1:
                        // fill the parent
                        if (shouldBeWider) {
                            width = (int) ((float) heightSpecSize * displayAspectRatio);
                            height = heightSpecSize;
                        } else {
                            height = (int) ((float) widthSpecSize / displayAspectRatio);
                            width = widthSpecSize;
                        }
                        break;
                    // Any other mode keeps the video's pixel size, shrinking it only to fit the
                    // limiting side.
                    default:
                        if (shouldBeWider) {
                            width = Math.min(this.videoWidth, widthSpecSize);
                            height = (int) ((float) width / displayAspectRatio);
                        } else {
                            height = Math.min(this.videoHeight, heightSpecSize);
                            width = (int) ((float) height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                // Compares the two ratios by cross-multiplying in integers. For example, 1920 ×
                // 1080 in exactly 1000 × 1000 gives 1920000 > 1080000, so the height becomes 1000
                // × 1080 / 1920 = 562.
                if (this.videoWidth * height < width * this.videoHeight) {
                    width = height * this.videoWidth / this.videoHeight;
                } else if (this.videoWidth * height > width * this.videoHeight) {
                    height = width * this.videoHeight / this.videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = width * this.videoHeight / this.videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * this.videoWidth / this.videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                // Neither side is exact: the code starts from the video size and scales it down
                // proportionally under each AT_MOST limit in turn, height first.
                width = this.videoWidth;
                height = this.videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * this.videoWidth / this.videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * this.videoHeight / this.videoWidth;
                }
            }
        }

        this.measuredWidth = width;
        this.measuredHeight = height;
    }

    public View getView() {
        return viewRef == null ? null : (View) viewRef.get();
    }
}
