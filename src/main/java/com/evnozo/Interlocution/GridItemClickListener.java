/*
 * Forwards every tap on an item of the grid it is set on to the given QuestionDetailActivity with
 * the same four arguments, and holds that activity for as long as the grid holds the listener.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Taps on a question's image grid go to activity.onImageItemClick.
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener {
    private final QuestionDetailActivity activity;

    GridItemClickListener(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onImageItemClick(parent, view, position, id);
    }
}
