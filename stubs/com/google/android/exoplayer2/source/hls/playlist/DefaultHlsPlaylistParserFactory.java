// Stand-in for ExoPlayer 2: HLS playlists limited to the given stream keys; Android's MediaPlayer does the parsing.
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

/**
 * It creates no parsers, unlike ExoPlayer.
 */
public final class DefaultHlsPlaylistParserFactory {
    public final List<StreamKey> streamKeys;

    public DefaultHlsPlaylistParserFactory(List<StreamKey> streamKeys) {
        this.streamKeys = streamKeys;
    }
}
