// Stand-in for ExoPlayer 2: the selected track index per track type (-1 none available, TRACK_NONE switched off).
package com.google.android.exoplayer2.trackselection;

import android.util.SparseIntArray;

public final class TrackSelectionArray {
    private final SparseIntArray selections;

    TrackSelectionArray(SparseIntArray selections) {
        this.selections = selections;
    }

    /**
     * Lookups are by track type and give an index, unlike ExoPlayer, where get takes a renderer
     * index and gives a TrackSelection.
     */
    public int get(int trackType) {
        return selections.get(trackType, -1);
    }
}
