// Stand-in for ExoPlayer 2: the player states and the listener the players implement, under the names they call.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int DISCONTINUITY_REASON_SEEK = 1;

    interface EventListener {
        /** The position jumped (a seek). */
        void onPositionDiscontinuity(int reason);

        /** Playback failed; the player is idle. */
        void onPlayerError(ExoPlaybackException error);

        /** playWhenReady or the playback state changed. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** The tracks or their selection changed. */
        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
    }
}
