// Stand-in for ExoPlayer 2: the tracks of a source, as Android's MediaExtractor lists them (in its order).
package com.google.android.exoplayer2.source;

import android.media.MediaFormat;

import java.util.Collections;
import java.util.List;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray(Collections.emptyList());

    /**
     * It holds MediaFormats, unlike ExoPlayer's array of TrackGroups.
     */
    public final List<MediaFormat> formats;

    public TrackGroupArray(List<MediaFormat> formats) {
        this.formats = formats;
    }
}
