/*
 * Resizes a SlidingUpPanelLayout's panel over the given duration, setting the interpolated height
 * on each frame and requesting a new layout.
 */
package com.cybevel.electroxd.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingUpPanelResizeAnimation extends Animation {

    private SlidingUpPanelLayout mLayout;
    private float mFrom = 0;
    private float mTo = 0;

    public SlidingUpPanelResizeAnimation(SlidingUpPanelLayout layout, float to, int duration) {
        mLayout = layout;
        // The start height is taken when the animation is constructed, not when it starts, so any
        // height change in between is overwritten by the first frame.
        mFrom = layout.getPanelHeight();
        mTo = to;
        this.setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The height moves from the panel's height at construction to mTo; from 0 to mTo 200,
        // time 0.5 gives 100.
        float h = (mTo - mFrom) * interpolatedTime + mFrom;
        // The cast truncates, so 100.7 becomes 100.
        mLayout.setPanelHeight((int) h);
        mLayout.requestLayout();
    }
}
