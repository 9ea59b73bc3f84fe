// Stand-in for ExoPlayer 2: names the SmoothStreaming manifest format; Android's MediaPlayer does the parsing.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

/**
 * It has no parse method, unlike ExoPlayer.
 */
public final class SsManifestParser {
}
