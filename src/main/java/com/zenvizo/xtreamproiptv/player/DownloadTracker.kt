/*
 * Answers every offline stream key lookup with an empty list, a null uri included.
 */
package com.zenvizo.xtreamproiptv.player

import android.net.Uri
import com.google.android.exoplayer2.offline.StreamKey

/**
 * The stream keys of the media downloaded for offline play. This build downloads none, so every list is empty.
 */
class DownloadTracker {
    fun getOfflineStreamKeys(uri: Uri?): List<StreamKey> = emptyList()
}
