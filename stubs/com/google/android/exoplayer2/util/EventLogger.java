// Stand-in for ExoPlayer 2: logs the player's events to logcat.
package com.google.android.exoplayer2.util;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public final class EventLogger implements Player.EventListener {
    private static final String TAG = "EventLogger";

    /**
     * The track selector is ignored. ExoPlayer's EventLogger uses it to log each renderer's
     * selected tracks, but here onTracksChanged logs only the groups' formats.
     */
    public EventLogger(DefaultTrackSelector trackSelector) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "positionDiscontinuity " + reason);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "playerFailed", error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state " + playWhenReady + ", " + playbackState);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "tracks " + trackGroups.formats);
    }
}
