/*
 * start runs an endless linear animation from 0 to 1 every 2400 ms. Each frame stores the progress
 * and redraws. onDraw draws RINGS circles a third of a cycle apart, each growing and fading as its
 * phase goes from 0 to 1. Detaching cancels the animator and clears it, which stops the drawing
 * and lets start run again.
 */
package com.evnozo.Interlocution.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Radar ripples: rings that grow from the centre and fade out, over and over once started. */
public class RadarView extends View {

    private static final int RINGS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the colour is set here; onDraw sets the alpha for each ring.
        paint.setColor(Color.WHITE);
    }

    public void start() {
        // Returns at once while an animation is running.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before start or after the view is detached.
        if (animator == null) {
            return;
        }
        // The radius is capped at half the shorter side, so rings stay inside the view.
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Example: at progress 0.5 the phases are 0.5, 0.833 and (0.5 + 0.667) % 1 = 0.167.
            float step = (progress + (float) i / RINGS) % 1f;
            // Alpha falls from 90 at the centre to 0 at the edge. A phase of 0.5 gives 45.
            paint.setAlpha((int) (90 * (1 - step)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * step, paint);
        }
    }
}
