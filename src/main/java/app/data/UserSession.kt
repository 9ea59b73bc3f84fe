/*
 * Stores the saved login in the user_session preferences file through the application instance.
 * Each getter gives null when nothing was saved. save writes all five values in one edit, and
 * clear removes them all.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import com.zenvizo.xtreamproiptv.player.DemoApplication

/**
 * The saved login: the IPTV panel's URL, the credentials, the user's full name and the account's expiry (epoch
 * seconds, as the panel gives it).
 */
class UserSession {
    companion object {
        private fun prefs(): SharedPreferences =
            DemoApplication.instance.getSharedPreferences("user_session", Context.MODE_PRIVATE)

        fun getUrl(): String? = prefs().getString("url", null)

        fun getUsername(): String? = prefs().getString("username", null)

        fun getPassword(): String? = prefs().getString("password", null)

        fun getFullName(): String? = prefs().getString("full_name", null)

        fun getExpiry(): String? = prefs().getString("expiry", null)

        /**
         * The five values are applied as one edit, so they change together. A null full name or
         * expiry removes that key, and its getter then returns null.
         */
        fun save(url: String, username: String, password: String, fullName: String?, expiry: String?) {
            prefs().edit()
                .putString("url", url)
                .putString("username", username)
                .putString("password", password)
                .putString("full_name", fullName)
                .putString("expiry", expiry)
                .apply()
        }

        fun clear() = prefs().edit().clear().apply()
    }
}
