// Stand-in for ExoPlayer 2: HTTP requests made with this user agent.
package com.google.android.exoplayer2.upstream;

/**
 * Only stores the user agent and creates no data source, unlike ExoPlayer's factory.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
