/*
 * Shows toasts through the application instance, so callers need no activity; plain and success
 * messages use the short length and errors the long one.
 */
package com.zenvizo.xtreamproiptv.utils

import android.widget.Toast
import com.zenvizo.xtreamproiptv.player.DemoApplication

/**
 * Shows toasts with the application's context.
 */
object ToastHelper {
    fun show(message: String?) {
        Toast.makeText(DemoApplication.instance, message, Toast.LENGTH_SHORT).show()
    }

    fun showSuccess(message: String?) = show(message)

    fun showError(message: String?) {
        Toast.makeText(DemoApplication.instance, message, Toast.LENGTH_LONG).show()
    }
}
