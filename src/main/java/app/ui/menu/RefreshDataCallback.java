/*
 * Turns a refresh outcome into a toast: a success message, or a failure message with the reason
 * filled into the string. AppDataUtils calls it on the main thread.
 */
package app.ui.menu;

import android.content.Context;

import com.zenvizo.xtreamproiptv.utils.ToastHelper;

import brtec.netflix.playcine.R;

/**
 * Tells the user how a data refresh went.
 */
public final class RefreshDataCallback {
    private final Context context;

    public RefreshDataCallback(Context context) {
        this.context = context;
    }

    public void onSuccess() {
        ToastHelper.INSTANCE.showSuccess(context.getString(R.string.refresh_done));
    }

    public void onFailure(String reason) {
        ToastHelper.INSTANCE.showError(context.getString(R.string.refresh_failed, reason));
    }
}
