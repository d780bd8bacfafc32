/*
 * Takes a NUMS-digit numeric code. A row of boxes draws the digits, and a transparent EditText of
 * the same height lies over the boxes and receives the typing. After every edit, the watcher
 * copies each character into its box and calls the listener when the text reaches NUMS characters.
 */
package com.evnozo.Interlocution.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.utils.DensityUtils;

/** Entry of a numeric code, one box per digit; the listener hears when every box is filled. */
public class InputCodeView extends FrameLayout {

    /**
     * The box count, the length filter and the completion check all use this value.
     */
    private static final int NUMS = 5;
    private final TextView[] boxes = new TextView[NUMS];
    private final EditText input;
    private OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete();
    }

    public InputCodeView(Context context) {
        this(context, null);
    }

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // Boxes are 44dp with 6dp margins on each side, so the row is 5 × (44 + 12) = 280dp wide.
        int size = DensityUtils.dp2px(context, 44);
        int gap = DensityUtils.dp2px(context, 6);
        for (int i = 0; i < NUMS; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setBackgroundResource(R.drawable.bg_code_box);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap, 0, gap, 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        // The row is added before the field, so the field lies on top in the FrameLayout and gets
        // the taps.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        // The typing goes to a see-through field over the boxes, which show its digits.
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length cap cuts longer input such as pastes, so the box loop never passes NUMS.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NUMS)});
        input.setTextColor(Color.TRANSPARENT);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every box is rewritten on each change, so deleting clears the boxes after the
                // text. For example, "123" shows 1, 2, 3 and two empty boxes.
                for (int i = 0; i < NUMS; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // Fires each time the text becomes full. Deleting a digit and typing it again
                // fires once more.
                if (s.length() == NUMS && listener != null) {
                    listener.onComplete();
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, size));
    }

    public void setOnListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * May hold fewer than NUMS digits before completion.
     */
    public String getCode() {
        return input.getText().toString();
    }

    public int getNums() {
        return NUMS;
    }
}
