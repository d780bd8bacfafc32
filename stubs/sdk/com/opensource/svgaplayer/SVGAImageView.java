// Stand-in for the SVGAPlayer library: an ImageView that steps its SVGADrawable through the frames once at the animation's frame rate.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Plays the drawable's frames once; the callback gets each step and, at the end, onFinished. */
    public void startAnimation() {
        stopAnimation();
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        final SVGADrawable drawable = (SVGADrawable) getDrawable();
        drawable.setCleared(false);
        drawable.setScaleType(getScaleType());
        final SVGAVideoEntity video = drawable.getVideoItem();
        // Plays once, where the library's view repeats by its loops setting, whose default of 0
        // loops forever. Zero frames or fps are clamped to 1, so the empty animation from
        // SVGAParser runs one frame for 1000/15 = 66 ms and still reaches onFinished.
        final int frames = Math.max(video.getFrames(), 1);
        final ValueAnimator frameAnimator = ValueAnimator.ofInt(0, frames - 1);
        frameAnimator.setInterpolator(new LinearInterpolator());
        frameAnimator.setDuration(frames * 1000L / Math.max(video.getFPS(), 1));
        frameAnimator.addUpdateListener(animation -> {
            int frame = (int) animation.getAnimatedValue();
            drawable.setCurrentFrame(frame);
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
        });
        frameAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                animator = null;
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator = frameAnimator;
        frameAnimator.start();
    }

    /** Stops playing and clears the drawable; no callback is made. */
    public void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        if (getDrawable() instanceof SVGADrawable) {
            ((SVGADrawable) getDrawable()).setCleared(true);
        }
    }
}
