/*
 * Builds a scale-and-fade indicator: it starts at scale zero, and its animator asks
 * AnimatorBuilder for scale 0 to 1 and alpha 255 to 0 over key fractions 0 and 1, lasting 1000.
 */
package com.library.loadinglayout.animation;

import android.animation.ValueAnimator;

import com.library.loadinglayout.indicator.animation.AnimatorBuilder;
import com.library.loadinglayout.indicator.base.BaseIndicator;

public class ScaleFadeIndicator extends BaseIndicator {

    public ScaleFadeIndicator() {
        // Zero matches the first scale key, so the indicator starts at that size.
        setScale(0);
    }


    @Override
    public ValueAnimator createAnimator() {
        //缩放
        float[] scaleFloats = new float[]{0, 1};
        return new AnimatorBuilder(this)
                .scale(scaleFloats, new float[]{0, 1f})
                .alpha(scaleFloats, new int[]{255, 0})
                .duration(1000)
                .ease(scaleFloats)
                .build();
    }
}
