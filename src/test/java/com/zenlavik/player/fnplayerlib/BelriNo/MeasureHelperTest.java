/*
 * Measures a 1920x1080 video in MeasureHelper under several aspect modes, rotations and
 * MeasureSpecs, and checks the sizes it computes.
 */
package com.zenlavik.player.fnplayerlib.BelriNo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasureHelperTest {

    private MeasureHelper measure(int aspect, int rotation, int widthSpec, int heightSpec) {
        MeasureHelper helper = new MeasureHelper(new View(RuntimeEnvironment.getApplication()));
        helper.setVideoSize(1920, 1080);
        helper.setVideoRotation(rotation);
        helper.setAspectRatio(aspect);
        helper.doMeasure(widthSpec, heightSpec);
        return helper;
    }

    @Test
    public void aspectModesFitFillAndWrapInsideAnAtMostBox() {
        int w = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        int h = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        // In a 1000x1000 AT_MOST box, mode 0 fits the width: 1000*1080/1920 = 562.5, kept as 562;
        // mode 1 fills the height: 1000*1920/1080 = 1777.7, kept as 1777; mode 5 gives a height of
        // 750, which is 1000*3/4.
        MeasureHelper fit = measure(0, 0, w, h);
        assertEquals(1000, fit.getMeasuredWidth());
        assertEquals(562, fit.getMeasuredHeight());
        MeasureHelper fill = measure(1, 0, w, h);
        assertEquals(1777, fill.getMeasuredWidth());
        assertEquals(1000, fill.getMeasuredHeight());
        MeasureHelper fourThree = measure(5, 0, w, h);
        assertEquals(750, fourThree.getMeasuredHeight());
    }

    @Test
    public void exactBoxKeepsTheVideoRatioAndRotationSwapsTheSpecs() {
        int w = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        // In an exact 1000x400 box the height limits: 400*1920/1080 = 711.1 gives 711; at 90
        // degrees the specs swap, so the box is 400 wide and the 16:9 fit is 400x225.
        MeasureHelper plain = measure(0, 0, w, h);
        assertEquals(711, plain.getMeasuredWidth());
        assertEquals(400, plain.getMeasuredHeight());
        MeasureHelper rotated = measure(0, 90, w, h);
        assertEquals(400, rotated.getMeasuredWidth());
        assertEquals(225, rotated.getMeasuredHeight());
    }
}
