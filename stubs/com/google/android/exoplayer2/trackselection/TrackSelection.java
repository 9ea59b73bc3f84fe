// Stand-in for ExoPlayer 2: how a track is chosen among the playable tracks of one type.
package com.google.android.exoplayer2.trackselection;

import java.util.List;

public interface TrackSelection {
    interface Factory {
        /** Chooses one of the given track indices (never empty). */
        int select(List<Integer> tracks);
    }
}
