// Stand-in for the LikeStar library: a RelativeLayout in which each addFavor() floats a heart up from the bottom, fading out, then removes it.
package com.wapchief.likestarlibrary.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class TCHeartLayout extends RelativeLayout {
    private static final int[] COLORS = {Color.parseColor("#FF5A7E"), Color.parseColor("#FFB400"), Color.parseColor("#9262F2"), Color.parseColor("#3CACDF"), Color.parseColor("#4CD964")};
    private static final Path HEART = new Path();

    static {
        // A heart in a 24x24 box.
        HEART.moveTo(12, 21);
        HEART.cubicTo(5, 15, 2, 11.5f, 2, 8);
        HEART.cubicTo(2, 5, 4.5f, 3, 7, 3);
        HEART.cubicTo(9, 3, 11, 4.5f, 12, 6);
        HEART.cubicTo(13, 4.5f, 15, 3, 17, 3);
        HEART.cubicTo(19.5f, 3, 22, 5, 22, 8);
        HEART.cubicTo(22, 11.5f, 19, 15, 12, 21);
        HEART.close();
    }

    private final Random random = new Random();

    public TCHeartLayout(Context context) {
        super(context);
    }

    public TCHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TCHeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addFavor() {
        final ImageView heart = new ImageView(getContext());
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(HEART, 24, 24));
        drawable.getPaint().setColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setImageDrawable(drawable);
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(heart, lp);

        final float rise = Math.max(getHeight() - size, size);
        final float drift = (random.nextFloat() - 0.5f) * Math.max(getWidth() - size, size);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(3000);
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            float scale = Math.min(1f, 0.4f + f * 6f);
            heart.setTranslationY(-rise * f);
            heart.setTranslationX(drift * (float) Math.sin(f * Math.PI));
            heart.setScaleX(scale);
            heart.setScaleY(scale);
            heart.setAlpha(1f - f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }
}
