/*
 * Shows a subclass's layout in a dialog that sits at the bottom of the screen. onCreateView
 * inflates the layout and hands it to setupViews. onStart then places the dialog window at the
 * bottom, full width and as tall as its content.
 */
package com.evnozo.Interlocution.fragement;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** A dialog that rises from the bottom of the screen, full width, showing the subclass's layout. */
public abstract class BottomDialog extends DialogFragment {

    public abstract int getLayoutResId();

    public abstract void setupViews(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the dialog framework attaches the returned view
        // itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is only touched when a dialog exists, and the layout is applied in onStart
        // after the window has been set up.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(FragmentManager manager) {
        // The class's simple name becomes the fragment tag.
        show(manager, getClass().getSimpleName());
    }
}
