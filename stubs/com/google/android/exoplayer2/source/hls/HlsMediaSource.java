// Stand-in for ExoPlayer 2: an HLS stream.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource {
    private HlsMediaSource() {
    }

    public static final class Factory extends MediaSource.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        /** Sets the playlist parser; Android's MediaPlayer parses the playlist itself. */
        public Factory setPlaylistParserFactory(DefaultHlsPlaylistParserFactory parserFactory) {
            // The factory is ignored here, unlike ExoPlayer, which parses with it.
            return this;
        }
    }
}
