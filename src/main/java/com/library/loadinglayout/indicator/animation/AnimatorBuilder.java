/*
 * Builds a looping ValueAnimator from scale and alpha keyframes and wires it to a BaseIndicator.
 * The setters collect keyframes per property, duration and eased fractions, and build turns each
 * property into a PropertyValuesHolder and adds a listener that pushes every frame's values to the
 * indicator.
 */
package com.library.loadinglayout.indicator.animation;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.library.loadinglayout.indicator.base.BaseIndicator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a repeating {@link ValueAnimator} that drives an indicator's scale and alpha through
 * keyframes.
 */
public class AnimatorBuilder {
    private static final String SCALE = "scale";
    private static final String ALPHA = "alpha";

    private final BaseIndicator indicator;
    /**
     * Insertion order fixes the holder order; calling scale or alpha again replaces that
     * property's keyframes.
     */
    private final Map<String, Keyframe[]> keyframes = new LinkedHashMap<>();
    private long duration = 1000;
    /**
     * Empty by default, so no keyframe gets its own interpolator.
     */
    private float[] easedFractions = new float[0];

    public AnimatorBuilder(BaseIndicator indicator) {
        this.indicator = indicator;
    }

    /** Scale keyframes: the indicator's scale is {@code values[i]} at {@code fractions[i]}. */
    public AnimatorBuilder scale(float[] fractions, float[] values) {
        // values needs at least as many entries as fractions, or the loop throws.
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            frames[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        keyframes.put(SCALE, frames);
        return this;
    }

    /** Alpha keyframes (0 to 255): the indicator's alpha is {@code values[i]} at {@code fractions[i]}. */
    public AnimatorBuilder alpha(float[] fractions, int[] values) {
        // Integer keyframes, so the animated value is an Integer passed to setAlpha.
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            frames[i] = Keyframe.ofInt(fractions[i], values[i]);
        }
        keyframes.put(ALPHA, frames);
        return this;
    }

    public AnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Eases in and out of the keyframes at these fractions. */
    public AnimatorBuilder ease(float[] fractions) {
        // A fraction is matched to keyframes by exact float equality, so it has to be given
        // exactly as the keyframe fraction was.
        this.easedFractions = fractions;
        return this;
    }

    public ValueAnimator build() {
        // One holder per property that was set.
        PropertyValuesHolder[] holders = new PropertyValuesHolder[keyframes.size()];
        int i = 0;
        for (Map.Entry<String, Keyframe[]> entry : keyframes.entrySet()) {
            for (Keyframe keyframe : entry.getValue()) {
                for (float fraction : easedFractions) {
                    if (keyframe.getFraction() == fraction) {
                        // The interpolator is set on the stored Keyframe objects themselves, so it
                        // stays on them if build runs again.
                        keyframe.setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                }
            }
            holders[i++] = PropertyValuesHolder.ofKeyframe(entry.getKey(), entry.getValue());
        }
        // The animator's default interpolator also applies to the whole pass; example: scale
        // keyframes {0, 0.5, 1} with values {1, 0.4, 1} give scale 0.4 exactly halfway through
        // each pass.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holders);
        animator.setDuration(duration);
        // Repeats until cancelled, so the indicator's stop has to cancel it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Null when the builder set no keyframes for that property, so only properties
                // that were set are pushed.
                Object scale = animation.getAnimatedValue(SCALE);
                if (scale != null) {
                    indicator.setScale((Float) scale);
                }
                Object alpha = animation.getAnimatedValue(ALPHA);
                if (alpha != null) {
                    indicator.setAlpha((Integer) alpha);
                }
            }
        });
        return animator;
    }
}
