/*
 * Draws a filled circle whose size and transparency an animator changes over time. Subclasses
 * supply that animator through createAnimator; start creates it once and runs it, the animator's
 * listener calls setScale and setAlpha, each of which asks for a redraw, and draw reads both
 * values.
 */
package com.library.loadinglayout.indicator.base;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable circle whose scale and alpha an animator drives. Subclasses build that animator in
 * {@link #createAnimator()}; {@link #start()} and {@link #stop()} run it.
 */
public abstract class BaseIndicator extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Factor on the half-size radius; 1 fills the smaller side of the bounds.
     */
    private float scale = 1;
    /**
     * From 0 to 255; applied to the paint at each draw, not when set.
     */
    private int alpha = 255;
    /**
     * Created on the first start and kept afterwards, so stop and start reuse the same animator.
     */
    private ValueAnimator animator;

    public BaseIndicator() {
        paint.setColor(Color.rgb(0x2A, 0x7D, 0xE1));
    }

    /** The animator that drives this indicator, repeating until stopped. */
    public abstract ValueAnimator createAnimator();

    public void setScale(float scale) {
        this.scale = scale;
        // Redraws through whatever view the drawable is attached to.
        invalidateSelf();
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: 96 by 96 bounds at scale 0.5 give a radius of 24.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * scale;
        paint.setAlpha(alpha);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Alpha below 255 lets what is behind show through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = createAnimator();
        }
        // A call while the animator is already started does nothing, so it is not restarted from
        // the beginning.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            // Cancel leaves scale and alpha at their last values.
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        // false before the first start and after stop.
        return animator != null && animator.isStarted();
    }
}
