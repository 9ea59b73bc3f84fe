// Stand-in for ExoPlayer 2: a random playable track of a type.
package com.google.android.exoplayer2.trackselection;

import java.util.List;
import java.util.Random;

public final class RandomTrackSelection {
    private RandomTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        private final Random random = new Random();

        @Override
        public int select(List<Integer> tracks) {
            // This picks once per selection, unlike ExoPlayer, which switches tracks at random
            // during playback.
            return tracks.get(random.nextInt(tracks.size()));
        }
    }
}
