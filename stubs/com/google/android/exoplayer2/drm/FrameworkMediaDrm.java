// Stand-in for ExoPlayer 2: Android's MediaDrm for one scheme.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

/**
 * Only creation and release are kept here, while ExoPlayer's class also opens sessions and makes
 * key requests.
 */
public final class FrameworkMediaDrm {
    private final MediaDrm mediaDrm;

    private FrameworkMediaDrm(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        try {
            return new FrameworkMediaDrm(new MediaDrm(uuid));
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
    }

    public void release() {
        mediaDrm.close();
    }
}
