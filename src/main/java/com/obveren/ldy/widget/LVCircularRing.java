/*
 * Custom view drawing a loading indicator. onDraw strokes a full circle, then an 80-degree arc
 * starting at startAngle. startAnim drives startAngle from 0 to 360 with a repeating linear
 * ValueAnimator and invalidates on every frame. stopAnim cancels and drops the animator, and
 * startAnim calls it first so repeated starts never leave two animators running.
 */
package com.obveren.ldy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading ring: a faint circle with a bright arc spinning round it.
 */
public class LVCircularRing extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    /**
     * Current arc start in degrees, written by the animator and read by onDraw.
     */
    private float startAngle;

    public LVCircularRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp converted to pixels; at density 2 the stroke is 6 px.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        // An alpha of 60 out of 255 keeps the full ring faint beside the opaque arc of the same
        // colour.
        ringPaint.setColor(Color.argb(60, 0x33, 0x99, 0xFF));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        // Round caps give the arc rounded ends instead of square cuts.
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval edge, so insetting by its width keeps it inside the
        // view; with a 6 px stroke in a 100 px view the oval spans 6 to 94.
        float inset = ringPaint.getStrokeWidth();
        // The smaller side is used so the ring stays round in a non-square view, anchored at the
        // top left.
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Angles run clockwise from three o'clock, so a startAngle of 90 draws the arc from six
        // o'clock to just short of nine.
        canvas.drawArc(oval, startAngle, 80, false, arcPaint);
    }

    /**
     * Starts spinning, one turn a second, until {@link #stopAnim()}.
     */
    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        // Each repeat restarts at 0, and 0 and 360 draw the same arc, so the jump cannot be seen.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing gives an even 360 degrees per second with no easing at the ends.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            // Nulling the field makes a second stopAnim call do nothing.
            animator = null;
        }
    }
}
