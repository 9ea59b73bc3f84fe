// Stand-in for ExoPlayer 2: a live stream read behind its available window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
