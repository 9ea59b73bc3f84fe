/*
 * Builds a new horizontal shake animation each time, for the caller to start on a view.
 */
package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

/**
 * A short sideways shake, for a field with an error.
 */
object ShakeAnimation {
    fun create(context: Context): Animation {
        // This is eight dp in pixels, so the shake is the same size on every screen; at density 2
        // it is 16 px.
        val distance = 8 * context.resources.displayMetrics.density
        return TranslateAnimation(-distance, distance, 0f, 0f).apply {
            duration = 400
            // Three sine cycles within the 400 ms make the view swing back and forth rather than
            // slide across once.
            interpolator = CycleInterpolator(3f)
        }
    }
}
