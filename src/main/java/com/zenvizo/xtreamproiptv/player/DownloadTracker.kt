package com.zenvizo.xtreamproiptv.player

import android.net.Uri
import com.google.android.exoplayer2.offline.StreamKey

/**
 * The stream keys of the media downloaded for offline play; none is downloaded in this build.
 */
class DownloadTracker {
    private val downloads = HashMap<Uri, List<StreamKey>>()

    fun getOfflineStreamKeys(uri: Uri?): List<StreamKey> = downloads[uri] ?: emptyList()
}
