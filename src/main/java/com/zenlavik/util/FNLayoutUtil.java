/*
 * Scales view sizes from a design resolution to the screen. The constructor derives width and
 * height factors from the display, treating the shorter side as the width. fitView multiplies a
 * view's fixed layout sizes, margins, translation, padding and text size by the factor chosen by
 * mode. The findViewById helpers and fitAllView apply fitView to looked-up views or to a whole
 * tree. Each call scales the view's current values, so fitting the same view twice scales it
 * twice.
 */
package com.zenlavik.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FNLayoutUtil {
    /**
     * In BASE_WIDTH mode everything is scaled by widthScale, and in BASE_HEIGHT mode by
     * heightScale. Any other mode value makes fitView return the view unchanged.
     */
    public static final int BASE_WIDTH = 0;
    public static final int BASE_HEIGHT = 1;
    public Activity activity;
    public double widthScale;
    public double heightScale;
    public int mode;

    /**
     * FNLayoutUtil constructor
     *
     * @param activity   Current activity
     * @param baseWidth  Design base resolution width
     * @param baseHeight Design base resolution height
     * @param mode       fit width or fit height
     */
    public FNLayoutUtil(Activity activity, int baseWidth, int baseHeight, int mode) {
        this.activity = activity;
        this.mode = mode;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth;
        int screenHeight;
        // The shorter side is used as the width, so portrait and landscape give the same factors.
        // For example, a 720x1280 base on a 1920x1080 landscape display uses width 1080 and height
        // 1920, giving 1.5 for both. Because the division is in doubles, a base of 0 gives an
        // infinite factor rather than an exception.
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            widthScale = (double) screenWidth / baseWidth;
            heightScale = (double) screenHeight / baseHeight;
        } else {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
            widthScale = (double) screenWidth / baseWidth;
            heightScale = (double) screenHeight / baseHeight;
        }
    }

    /**
     * Truncates toward zero, except that any nonzero value between -1 and 1 becomes 1 or -1 with
     * the same sign. For example, 0.4 gives 1, -0.7 gives -1, 2.9 gives 2 and 0 gives 0.
     */
    public final int roundScaled(double value) {
        if (value == 0) {
            return 0;
        }
        if (value > 0 && value < 1) {    //Prevent width or height turn to 0 after multiply scale
            return 1;
        }
        if (value < 0 && value > -1) {
            return -1;
        }
        return (int) value;
    }

    public final View fitView(View view) {
        switch (mode) {
            case BASE_WIDTH:
                ViewGroup.MarginLayoutParams layoutParams = null;
                // Layout params that are not MarginLayoutParams make the cast throw. The exception
                // is swallowed and the view keeps its size and margins, but translation, padding
                // and text size below are still scaled.
                try {
                    layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                } catch (Exception e) {
                }
                if (layoutParams != null) {
                    // Only fixed sizes are scaled. MATCH_PARENT and WRAP_CONTENT are negative and
                    // 0 is left as is. For example, width 100 with widthScale 1.5 becomes 150.
                    if (layoutParams.width > 0) {
                        layoutParams.width = roundScaled(layoutParams.width * widthScale);
                    }
                    if (layoutParams.height > 0) {
                        layoutParams.height = roundScaled(layoutParams.height * widthScale);
                    }
                    // Margins are scaled whatever their sign, and a negative margin stays
                    // negative.
                    layoutParams.topMargin = roundScaled(layoutParams.topMargin * widthScale);
                    layoutParams.bottomMargin = roundScaled(layoutParams.bottomMargin * widthScale);
                    layoutParams.leftMargin = roundScaled(layoutParams.leftMargin * widthScale);
                    layoutParams.rightMargin = roundScaled(layoutParams.rightMargin * widthScale);
                    view.setLayoutParams(layoutParams);
                }
                view.setTranslationX(roundScaled(view.getTranslationX() * widthScale));
                view.setTranslationY(roundScaled(view.getTranslationY() * widthScale));
                view.setPadding(roundScaled(view.getPaddingLeft() * widthScale),
                        roundScaled(view.getPaddingTop() * widthScale),
                        roundScaled(view.getPaddingRight() * widthScale),
                        roundScaled(view.getPaddingBottom() * widthScale)
                );
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // getTextSize returns pixels, so the result is set in pixels and keeps its
                    // fraction, because roundScaled is not applied. For example, 20 px at 1.5
                    // becomes 30 px.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * widthScale));
                }
                break;
            case BASE_HEIGHT:
                // Same steps as BASE_WIDTH, with heightScale as the factor.
                ViewGroup.MarginLayoutParams layoutParamsForHeight = null;
                try {
                    layoutParamsForHeight = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                } catch (Exception e) {
                }
                if (layoutParamsForHeight != null) {
                    if (layoutParamsForHeight.width > 0) {
                        layoutParamsForHeight.width = roundScaled(layoutParamsForHeight.width * heightScale);
                    }
                    if (layoutParamsForHeight.height > 0) {
                        layoutParamsForHeight.height = roundScaled(layoutParamsForHeight.height * heightScale);
                    }
                    layoutParamsForHeight.topMargin = roundScaled(layoutParamsForHeight.topMargin * heightScale);
                    layoutParamsForHeight.bottomMargin = roundScaled(layoutParamsForHeight.bottomMargin * heightScale);
                    layoutParamsForHeight.leftMargin = roundScaled(layoutParamsForHeight.leftMargin * heightScale);
                    layoutParamsForHeight.rightMargin = roundScaled(layoutParamsForHeight.rightMargin * heightScale);
                    view.setLayoutParams(layoutParamsForHeight);
                }
                view.setTranslationX(roundScaled(view.getTranslationX() * heightScale));
                view.setTranslationY(roundScaled(view.getTranslationY() * heightScale));
                view.setPadding(roundScaled(view.getPaddingLeft() * heightScale),
                        roundScaled(view.getPaddingTop() * heightScale),
                        roundScaled(view.getPaddingRight() * heightScale),
                        roundScaled(view.getPaddingBottom() * heightScale)
                );
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * heightScale));
                }
                break;
        }
        return view;
    }

    /**
     * Set layout according to screen size
     *
     * @param resId View id
     * @return View converted
     */
    public View findViewById(int resId) {
        // The view is looked up in the activity, fitted and returned.
        return fitView(activity.findViewById(resId));
    }

    /**
     * Set layout according to screen size
     *
     * @param parent parent view
     * @param resId  View id
     * @return View converted
     */
    public View findViewById(View parent, int resId) {
        return fitView(parent.findViewById(resId));
    }

    /**
     * Fit all view recursively
     *
     * @param parent Parent view
     */
    public void fitAllView(View parent) {
        // Pre-order walk: a group is fitted before its children, and each view in the tree is
        // fitted once per call.
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            fitView(viewGroup);
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                fitAllView(viewGroup.getChildAt(i));
            }
        } else {
            fitView(parent);
        }
    }
}
