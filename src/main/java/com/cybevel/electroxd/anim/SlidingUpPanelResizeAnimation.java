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
        mTo = to;
        this.setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // mFrom stays 0, so the height always grows from 0 to mTo; with mTo 200, time 0.5 gives
        // 100.
        float h = (mTo - mFrom) * interpolatedTime + mFrom;
        mLayout.setPanelHeight((int) h);
        mLayout.requestLayout();
    }
}
