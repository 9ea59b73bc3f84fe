/*
 * Holds a build-wide switch in a companion function, so callers read it without creating an
 * instance.
 */
package com.zenvizo.xtreamproiptv.utils

/**
 * Build-wide defaults.
 */
class AppDefaults {
    companion object {
        /** Whether the purchase and about entries are left out of the menu; this build shows them. */
        fun hideExtraMenuItems(): Boolean = false
    }
}
