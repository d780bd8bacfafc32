/*
 * Fills a hexagon with a fixed colour and lets TextView draw the centred white text on top. The
 * path is rebuilt on every size change, so it always matches the current bounds.
 */
package com.evnozo.Interlocution.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A level badge: the text on a hexagon. */
public class SixTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hexagon = new Path();

    public SixTextView(Context context) {
        this(context, null);
    }

    public SixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF8A3D"));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        hexagon.reset();
        // The six points for an 80×40 view are (0,20), (20,0), (60,0), (80,20), (60,40) and
        // (20,40).
        hexagon.moveTo(0, h / 2f);
        hexagon.lineTo(w / 4f, 0);
        hexagon.lineTo(w * 3 / 4f, 0);
        hexagon.lineTo(w, h / 2f);
        hexagon.lineTo(w * 3 / 4f, h);
        hexagon.lineTo(w / 4f, h);
        hexagon.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(hexagon, paint);
        // The text is drawn after the path, so it appears above the fill.
        super.onDraw(canvas);
    }
}
