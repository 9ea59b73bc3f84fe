// Stand-in for ExoPlayer 2: names the DASH manifest format; Android's MediaPlayer does the parsing.
package com.google.android.exoplayer2.source.dash.manifest;

/**
 * It has no parse method, unlike ExoPlayer.
 */
public final class DashManifestParser {
}
