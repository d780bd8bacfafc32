/*
 * Builds every dialog on AppCompat AlertDialog.Builder. Most public methods funnel into show,
 * which sets a title, a message, a positive button and a negative button. A few build their own
 * dialog for a cancelable flag, a dismiss listener, an item list or a settings link. Button text
 * goes through label and listeners through wrap. A listener receives the DialogInterface value of
 * the pressed button (BUTTON_POSITIVE or BUTTON_NEGATIVE) or, for lists, the item index.
 */
package com.evnozo.Interlocution.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.evnozo.Interlocution.utils.ActionSheet.DialogClickListener;

import java.util.List;

/**
 * Alert dialogs. Each button calls its listener (none: the button only closes the dialog); a
 * button given as null is not shown, one given as "" shows the platform's word for its place.
 */
public class DialogUtils {

    /**
     * Adapts the app listener to the platform one and skips the call when it is null; AlertDialog
     * closes after a button press either way.
     */
    private static DialogInterface.OnClickListener wrap(DialogClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) {
                listener.onClick(which);
            }
        };
    }

    /** The button's text: the platform's word (textId) for one given as "". */
    private static CharSequence label(Context context, String text, int textId) {
        // Only "" is replaced; null is passed on to the builder unchanged.
        return "".equals(text) ? context.getText(textId) : text;
    }

    /**
     * A null title or message leaves that part out of the dialog.
     */
    private static AlertDialog.Builder builder(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    /**
     * Shared by most public methods; its arguments always run positive, then negative, whatever
     * order the caller used.
     */
    private static void show(Context context, String title, String message, String positive,
                             DialogClickListener positiveListener, String negative, DialogClickListener negativeListener) {
        builder(context, title, message)
                .setPositiveButton(label(context, positive, android.R.string.ok), wrap(positiveListener))
                .setNegativeButton(label(context, negative, android.R.string.cancel), wrap(negativeListener))
                .show();
    }

    /** The first button on the left (negative place), the second on the right. */
    public static void showDialog(Context context, String title, String message, String first,
                                  DialogClickListener firstListener, String second, DialogClickListener secondListener) {
        // Swaps the pairs: second becomes positive and first negative, so showDialog(c, t, m,
        // "No", n, "Yes", y) puts Yes in the positive place.
        show(context, title, message, second, secondListener, first, firstListener);
    }

    /** The first button in the positive place. */
    public static void showDialogPositiveFirst(Context context, String title, String message, String positive,
                                               DialogClickListener positiveListener, String negative, DialogClickListener negativeListener) {
        show(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    /**
     * Same as showDialogPositiveFirst; the variants below differ only in which arguments they
     * take.
     */
    public static void showTitledDialog(Context context, String title, String message, String positive,
                                        DialogClickListener positiveListener, String negative, DialogClickListener negativeListener) {
        show(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showTitledConfirmDialog(Context context, String title, String message, String positive,
                                               DialogClickListener positiveListener, String negative, DialogClickListener negativeListener) {
        show(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    /** A question with OK and Cancel. */
    public static void showConfirmDialog(Context context, String message, DialogClickListener listener) {
        // OK calls listener; Cancel gets no listener and only closes the dialog.
        show(context, null, message, context.getString(android.R.string.ok), listener,
                context.getString(android.R.string.cancel), null);
    }

    public static void showConfirmDialog(Context context, String message, String positive, DialogClickListener listener) {
        // A null negative text leaves a single positive button.
        show(context, null, message, positive, listener, null, null);
    }

    public static void showConfirmDialog(Context context, String message, String positive, DialogClickListener positiveListener,
                                         String negative, DialogClickListener negativeListener) {
        show(context, null, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive,
                                         DialogClickListener positiveListener, String negative, DialogClickListener negativeListener) {
        show(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showAlertDialog(Context context, String message, String positive, DialogClickListener listener) {
        show(context, null, message, positive, listener, null, null);
    }

    public static void showAlertDialog(Context context, boolean cancelable, String title, String message, String positive,
                                       DialogClickListener listener) {
        // Unlike show, this lets the caller stop back presses and outside taps from closing the
        // dialog, by passing false; it has one button only.
        builder(context, title, message)
                .setCancelable(cancelable)
                .setPositiveButton(label(context, positive, android.R.string.ok), wrap(listener))
                .show();
    }

    public static void showAlertDialog(Context context, String title, String message, String positive,
                                       DialogClickListener positiveListener, String negative, DialogClickListener negativeListener) {
        show(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showChoiceDialog(Context context, String message, String positive, DialogClickListener positiveListener,
                                        String negative, DialogClickListener negativeListener) {
        show(context, null, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showTwoChoiceDialog(Context context, String title, String message, String first,
                                           DialogClickListener firstListener, String second, DialogClickListener secondListener,
                                           DialogInterface.OnDismissListener dismissListener) {
        // The only two-button variant with a dismiss listener, which runs however the dialog
        // closes, including after either button.
        builder(context, title, message)
                .setPositiveButton(label(context, first, android.R.string.ok), wrap(firstListener))
                .setNegativeButton(label(context, second, android.R.string.cancel), wrap(secondListener))
                .setOnDismissListener(dismissListener)
                .show();
    }

    /** A message with one button that closes it. */
    public static void showTipDialog(Context context, String title, String message) {
        // The button has no listener, so pressing it only closes the dialog.
        builder(context, title, message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** A list; the listener gets the chosen item's index. */
    public static void showListDialog(Context context, String title, String[] items, DialogClickListener listener) {
        // Tapping an item closes the dialog and passes the item's index, counting from 0.
        new AlertDialog.Builder(context).setTitle(title).setItems(items, wrap(listener)).show();
    }

    public static void showActionSheet(Context context, String title, String[] items, DialogClickListener listener,
                                       DialogInterface.OnDismissListener dismissListener) {
        // Like showListDialog, plus a Cancel button that only closes the dialog and a dismiss
        // listener that runs on any close.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, wrap(listener))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dismissListener)
                .show();
    }

    /** For permissions refused for good: the button opens the app's settings page. */
    public static void showPermissionDialog(Context context, String title, String message, List<String> permissions) {
        // The button text is fixed here rather than taken from a parameter.
        builder(context, title, message)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    // NEW_TASK lets a non-Activity context start the settings screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** For a refused permission that may be asked again: OK calls the listener, which asks. */
    public static void showPermissionSettingDialog(Context context, String title, String message, DialogClickListener listener) {
        // Neither button opens settings; asking again is left to the listener, which is called
        // with BUTTON_POSITIVE.
        builder(context, title, message)
                .setPositiveButton(android.R.string.ok, wrap(listener))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
