/*
 * Builds the players' dialogs. The resume dialog offers three choices and reports each one to the
 * listener as a number.
 */
package app.core.common.helpers.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.core.common.helpers.listeners.CategoryClickListener;

import brtec.netflix.playcine.R;

/**
 * The players' dialogs.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** Asks how to play a video that was left part-way: start over (1), resume (2) or leave (3). */
    public static void showResumeDialog(Activity activity, String title, CategoryClickListener listener) {
        // The dialog is not cancelable, so back and outside touches leave it open. It closes
        // through a button, and the listener hears 1, 2 or 3.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(R.string.resume_title)
                .setNeutralButton(R.string.start_over, (dialog, which) -> listener.onCategoryClick(1))
                .setPositiveButton(R.string.resume, (dialog, which) -> listener.onCategoryClick(2))
                .setNegativeButton(R.string.leave, (dialog, which) -> listener.onCategoryClick(3))
                .setCancelable(false)
                .show();
    }
}
