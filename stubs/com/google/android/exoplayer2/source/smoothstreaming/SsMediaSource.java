// Stand-in for ExoPlayer 2: a SmoothStreaming stream.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource {
    private SsMediaSource() {
    }

    public static final class Factory extends MediaSource.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        /** Sets the manifest parser; Android's MediaPlayer parses the manifest itself. */
        public Factory setManifestParser(FilteringManifestParser<?> parser) {
            // The parser is ignored here, unlike ExoPlayer, which parses with it.
            return this;
        }
    }
}
