/*
 * Connects CompleteActivity to its layout. The constructor looks up each view by id, stores it in
 * the activity's field, and attaches click listeners that call getCode, sendVoice and confirm.
 * References to the clickable views are kept so unbind can detach their listeners and null every
 * field.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnozo.Interlocution.view.CountTextView;

public class CompleteActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and it then doubles as the marker that the bindings have already
     * been cleared.
     */
    private CompleteActivity target;

    private View getCodeView;
    private View voiceCodeView;
    private View confirmView;

    public CompleteActivity_ViewBinding(CompleteActivity target, View source) {
        this.target = target;

        View view;
        // The required-view lookups fail with an exception naming the field when the id is missing
        // or the view has a different type.
        target.inputPhone = Utils.findRequiredViewAsType(source, R.id.inputPhone, "field 'inputPhone'", EditText.class);
        view = Utils.findRequiredView(source, R.id.getCode, "field 'getCode' and method 'getCode'");
        target.getCode = Utils.castView(view, R.id.getCode, "field 'getCode'", CountTextView.class);
        getCodeView = view;
        // The debouncing listener ignores a second click that arrives in the same burst, so a
        // rapid double tap does not start two code requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getCode();
            }
        });
        target.inputCode = Utils.findRequiredViewAsType(source, R.id.inputCode, "field 'inputCode'", EditText.class);
        view = Utils.findRequiredView(source, R.id.voiceCode, "field 'voiceCode' and method 'sendVoice'");
        target.voiceCode = Utils.castView(view, R.id.voiceCode, "field 'voiceCode'", TextView.class);
        voiceCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendVoice();
            }
        });
        view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'confirm'");
        target.confirm = Utils.castView(view, R.id.confirm, "field 'confirm'", Button.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm();
            }
        });
    }

    @Override
    public void unbind() {
        CompleteActivity target = this.target;
        // A second call to unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputPhone = null;
        target.getCode = null;
        target.inputCode = null;
        target.voiceCode = null;
        target.confirm = null;

        // The anonymous listeners capture the activity, so clearing them stops these views from
        // keeping it reachable.
        getCodeView.setOnClickListener(null);
        getCodeView = null;
        voiceCodeView.setOnClickListener(null);
        voiceCodeView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
