// Stand-in for ExoPlayer 2: the renderers are Android's own decoders, so a format is playable where
// Android's MediaCodecList has a decoder for it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaCodecList;
import android.media.MediaFormat;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    /**
     * Both arguments are dropped here, while ExoPlayer's factory keeps the context and the
     * extension mode to build its renderers.
     */
    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }

    public boolean supportsFormat(MediaFormat format) {
        try {
            return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
