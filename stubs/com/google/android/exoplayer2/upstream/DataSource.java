// Stand-in for ExoPlayer 2: where media is read from; Android's MediaPlayer reads it, so a factory only says how.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    /**
     * Empty in this stub, unlike ExoPlayer's DataSource.Factory, which declares createDataSource.
     */
    interface Factory {
    }
}
