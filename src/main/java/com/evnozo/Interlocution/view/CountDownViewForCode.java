package com.evnozo.Interlocution.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/** The resend button of the code screen: counts 60 seconds down after a send, then offers a resend. */
public class CountDownViewForCode extends TextView {

    private static final int SECONDS = 60;
    private CountDownTimer timer;

    public CountDownViewForCode(Context context) {
        this(context, null);
    }

    public CountDownViewForCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("获取验证码");
    }

    /** Starts the countdown; the view takes no taps until it ends or reset is called. */
    public void start() {
        cancel();
        setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "秒后重新发送");
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
        setText(SECONDS + "秒后重新发送");
    }

    /** Stops the countdown and offers a resend. */
    public void reset() {
        cancel();
        setEnabled(true);
        setText("重新发送");
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }
}
