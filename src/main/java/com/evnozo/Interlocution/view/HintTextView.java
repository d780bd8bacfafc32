package com.evnozo.Interlocution.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text row that shows its hint until a value is set (e.g. the birthday of the profile screen). */
public class HintTextView extends TextView {

    public HintTextView(Context context) {
        super(context);
    }

    public HintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
