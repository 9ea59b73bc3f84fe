// Stand-in for ExoPlayer 2: the crypto type of sessions that Android's own MediaDrm opens.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
    /**
     * No instance can be made in this stub, unlike ExoPlayer, where each instance wraps a session.
     */
    private FrameworkMediaCrypto() {
    }
}
