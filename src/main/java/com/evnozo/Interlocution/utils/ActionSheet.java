package com.evnozo.Interlocution.utils;

/** Choice dialogs: see DialogUtils.showActionSheet. */
public class ActionSheet {

    /** Told which button or item was chosen (its index, or the DialogInterface button). */
    public interface DialogClickListener {
        void onClick(int which);
    }
}
