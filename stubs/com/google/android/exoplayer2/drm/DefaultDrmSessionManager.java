// Stand-in for ExoPlayer 2: opens the DRM session of a MediaPlayer source: Android's MediaPlayer reports the DRM
// info, the session is prepared for the scheme and its key request goes to the licence server.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.Consumer;

public class DefaultDrmSessionManager<T> {
    private static HandlerThread drmThread;

    private final UUID uuid;
    private final HttpMediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;

    /**
     * The mediaDrm and multiSession arguments are ignored in this stub, unlike ExoPlayer, which
     * opens its sessions through the given media DRM and can share one session across several.
     */
    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        this.uuid = uuid;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
    }

    /** Handles the DRM of the player's source off the main thread; failures reach onError on the main thread. */
    public void attach(MediaPlayer mediaPlayer, Consumer<IOException> onError) {
        synchronized (DefaultDrmSessionManager.class) {
            if (drmThread == null) {
                drmThread = new HandlerThread("drm");
                drmThread.start();
            }
        }
        Handler main = new Handler(Looper.getMainLooper());
        mediaPlayer.setOnDrmInfoListener((mp, info) -> {
            try {
                mp.prepareDrm(uuid);
                MediaDrm.KeyRequest request = mp.getKeyRequest(null, null, null, MediaDrm.KEY_TYPE_STREAMING,
                        optionalKeyRequestParameters);
                mp.provideKeyResponse(null, callback.executeKeyRequest(request.getData()));
            } catch (Exception e) {
                main.post(() -> onError.accept(e instanceof IOException ? (IOException) e : new IOException(e)));
            }
        }, new Handler(drmThread.getLooper()));
    }
}
