// Stand-in for ExoPlayer 2: a media source is the URI that the player hands to Android's MediaPlayer, and the
// data source factory it is read with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * This is a class holding a URI, unlike ExoPlayer, where MediaSource is an interface that loads
 * and prepares the media.
 */
public class MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    /** Base of the media source factories: createMediaSource(uri) makes the source. */
    public static class Factory {
        protected final DataSource.Factory dataSourceFactory;

        protected Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri, dataSourceFactory);
        }
    }
}
