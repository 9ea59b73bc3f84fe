// Stand-in for ExoPlayer 2: a playback failure with its type and, for source errors, the cause.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /** The source error: every failure of this player is of type {@link #TYPE_SOURCE}. */
    public IOException getSourceException() {
        // No type check here; ExoPlayer throws IllegalStateException when the type is not
        // TYPE_SOURCE.
        return (IOException) getCause();
    }
}
