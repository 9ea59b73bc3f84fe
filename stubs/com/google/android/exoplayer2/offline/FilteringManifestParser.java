// Stand-in for ExoPlayer 2: a manifest parser limited to the given stream keys. Android's MediaPlayer parses the
// manifests itself, so this only carries the parser and the keys to the media source.
package com.google.android.exoplayer2.offline;

import java.util.List;

/**
 * It never parses or filters, unlike ExoPlayer's parser.
 */
public final class FilteringManifestParser<T> {
    public final T parser;
    public final List<StreamKey> streamKeys;

    public FilteringManifestParser(T parser, List<StreamKey> streamKeys) {
        this.parser = parser;
        this.streamKeys = streamKeys;
    }
}
