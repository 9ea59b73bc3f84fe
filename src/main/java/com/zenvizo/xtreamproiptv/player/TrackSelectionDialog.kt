/*
 * Builds a list of labels and a parallel list of (type, track) choices in video, audio, text
 * order, then shows the labels in a dialog. Tapping an index writes that index's choice into the
 * selector's parameters as an override for its type.
 */
package com.zenvizo.xtreamproiptv.player

import android.app.Activity
import android.media.MediaFormat
import androidx.appcompat.app.AlertDialog
import brtec.netflix.playcine.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/**
 * Lists the current tracks per type as the track selector maps them, the selected ones ticked; a choice goes into
 * the selector's Parameters, which the players keep.
 */
object TrackSelectionDialog {
    private val TYPES = linkedMapOf(C.TRACK_TYPE_VIDEO to "Video", C.TRACK_TYPE_AUDIO to "Audio", C.TRACK_TYPE_TEXT to "Text")

    fun show(activity: Activity, trackSelector: DefaultTrackSelector?, player: SimpleExoPlayer?) {
        // Does nothing without a selector, or before the selector has mapped track info.
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return
        val selections = trackSelector.getCurrentSelections()
        val labels = ArrayList<String>()
        val choices = ArrayList<Pair<Int, Int>>()
        for ((type, name) in TYPES) {
            val tracks = mappedTrackInfo.getTracks(type)
            if (tracks.isEmpty()) continue
            // Only audio gets a leading none entry, so audio can be switched off; video and text
            // have no such entry.
            if (type == C.TRACK_TYPE_AUDIO) {
                choices.add(type to DefaultTrackSelector.Parameters.TRACK_NONE)
                labels.add("$name: " + activity.getString(R.string.track_none))
            }
            tracks.forEachIndexed { n, track ->
                val format = mappedTrackInfo.getFormat(track)
                val language = if (format.containsKey(MediaFormat.KEY_LANGUAGE)) ", " + format.getString(MediaFormat.KEY_LANGUAGE) else ""
                choices.add(type to track)
                // Tracks are numbered from 1 and labelled with their mime type, plus the language
                // when the format carries one.
                labels.add("$name ${n + 1}: ${format.getString(MediaFormat.KEY_MIME)}$language")
            }
        }
        for (i in choices.indices) {
            // Ticks an entry when the current selection for its type equals its track. Example:
            // with one video track and two audio tracks, index 0 is Video 1, index 1 is the audio
            // none entry, and indexes 2 and 3 are Audio 1 and Audio 2.
            if (selections?.get(choices[i].first) == choices[i].second) labels[i] = "✓ " + labels[i]
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.tracks)
            .setItems(labels.toTypedArray()) { _, which ->
                val (type, track) = choices[which]
                // Starts from the selector's current parameters and sets the chosen type's
                // override on them.
                trackSelector.setParameters(trackSelector.parameters.withOverride(type, track))
            }
            .show()
    }
}
