/*
 * Grows the view given to the constructor to 1.1 times its size when focus arrives, and back to 1
 * when focus leaves, over the platform's short animation time.
 */
package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.view.View

/**
 * Enlarges the view while it has focus.
 */
class FocusAnimationListener(private val view: View, private val context: Context) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.1f else 1f
        view.animate().scaleX(scale).scaleY(scale)
            .setDuration(context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            .start()
    }
}
