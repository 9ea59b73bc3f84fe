/*
 * Stores two app settings in the app_preferences file through the application instance: the login
 * type, which is null when unset, and a recording switch, which is false when unset. Setting the
 * login type to null removes it, as logout does. Writes are applied asynchronously.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import com.zenvizo.xtreamproiptv.player.DemoApplication

/**
 * The app's preferences: the login type of the saved login, and whether recording is switched off.
 */
class AppPreferences {
    companion object {
        private const val KEY_LOGIN_TYPE = "login_type"
        private const val KEY_RECORDING_DISABLED = "recording_disabled"

        private fun prefs(): SharedPreferences =
            DemoApplication.instance.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

        fun getLoginType(): String? = prefs().getString(KEY_LOGIN_TYPE, null)

        fun setLoginType(loginType: String?) = prefs().edit().putString(KEY_LOGIN_TYPE, loginType).apply()

        fun isRecordingDisabled(): Boolean = prefs().getBoolean(KEY_RECORDING_DISABLED, false)

        fun setRecordingDisabled(disabled: Boolean) =
            prefs().edit().putBoolean(KEY_RECORDING_DISABLED, disabled).apply()
    }
}
