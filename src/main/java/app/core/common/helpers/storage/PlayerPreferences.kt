/*
 * Reads and writes the players' settings in the player_preferences file: an aspect ratio index
 * that defaults to 0, and the last media id and folder name. Every call fetches the file through
 * the application instance, so it works only after the application has started. Writes are applied
 * asynchronously.
 */
package app.core.common.helpers.storage

import android.content.Context
import android.content.SharedPreferences
import com.zenvizo.xtreamproiptv.player.DemoApplication

/**
 * The players' preferences: the aspect ratio, and the media and folder last played.
 */
object PlayerPreferences {
    private fun prefs(): SharedPreferences =
        DemoApplication.instance.getSharedPreferences("player_preferences", Context.MODE_PRIVATE)

    fun getAspectRatioIndex(): Int = prefs().getInt("aspect_ratio_index", 0)

    fun setAspectRatioIndex(index: Int) = prefs().edit().putInt("aspect_ratio_index", index).apply()

    fun setLastMediaId(mediaId: String?) = prefs().edit().putString("last_media_id", mediaId).apply()

    fun setLastFolderName(folderName: String?) = prefs().edit().putString("last_folder_name", folderName).apply()
}
