// Stand-in for ExoPlayer 2: one downloaded stream of an adaptive source; nothing is downloaded in this build.
package com.google.android.exoplayer2.offline;

public final class StreamKey {
    /**
     * No key can be made here, unlike ExoPlayer.
     */
    private StreamKey() {
    }
}
