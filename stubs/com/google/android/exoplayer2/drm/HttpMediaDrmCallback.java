// Stand-in for ExoPlayer 2: sends key requests to the licence server over HTTP, with the key request properties.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class HttpMediaDrmCallback {
    private final String licenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String licenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Sets a header sent with each key request. */
    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }

    byte[] executeKeyRequest(byte[] request) throws IOException {
        // This always posts to the URL given to the constructor, unlike ExoPlayer, which prefers a
        // licence URL carried in the key request unless told to force the default one.
        HttpURLConnection connection = (HttpURLConnection) new URL(licenseUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This is fixed for every scheme here, while ExoPlayer sends text/xml and a SOAPAction
            // header for PlayReady.
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (dataSourceFactory instanceof DefaultHttpDataSourceFactory) {
                connection.setRequestProperty("User-Agent",
                        ((DefaultHttpDataSourceFactory) dataSourceFactory).getUserAgent());
            }
            for (Map.Entry<String, String> property : keyRequestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
            }
            return response.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
