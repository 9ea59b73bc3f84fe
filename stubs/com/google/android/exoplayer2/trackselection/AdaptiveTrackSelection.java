// Stand-in for ExoPlayer 2: the default choice, the first playable track of a type, as the source orders them.
package com.google.android.exoplayer2.trackselection;

import java.util.List;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        @Override
        public int select(List<Integer> tracks) {
            // The choice is fixed, unlike ExoPlayer, which switches tracks by bandwidth.
            return tracks.get(0);
        }
    }
}
