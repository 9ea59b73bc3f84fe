// Stand-in for ExoPlayer 2: asked by the player's controls to prepare playback again.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
