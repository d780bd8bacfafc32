/*
 * Runs a 60-second countdown on the button and ignores taps until it ends. When a countdown
 * starts, the view saves its current label, disables itself, calls the callback, and restores the
 * label once the timer finishes.
 */
package com.evnozo.Interlocution.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/** A "get code" button that counts 60 seconds down after each request; taps are ignored meanwhile. */
public class CountTextView extends TextView {

    private static final int SECONDS = 60;
    private CharSequence idleText;
    private CountDownTimer timer;

    /** onStart runs when a countdown starts: the moment to send the request. */
    public interface CountdownCallback {
        void onStart();
    }

    public CountTextView(Context context) {
        this(context, null);
    }

    public CountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A call while a countdown is running returns at once, so the callback is not run a second
     * time.
     */
    public void startCountdown(CountdownCallback callback) {
        if (timer != null) {
            return;
        }
        // The label is saved on each start, so any text set before the tap comes back when the
        // countdown finishes.
        idleText = getText();
        setEnabled(false);
        setText(SECONDS + "秒");
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is rounded up. For example, 59400 ms gives (59400+999)/1000 =
                // 60, so the text shows 60 rather than 59.
                setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                timer = null;
                setEnabled(true);
                setText(idleText);
            }
        }.start();
        // The callback runs only after the timer has started and the view is disabled.
        callback.onStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
