// Stand-in for ExoPlayer 2 (this build's own addition to it): keeps the media type that the player was opened for.
package com.google.android.exoplayer2.ui;

public final class PlayerSelectedSinglton {
    private static final PlayerSelectedSinglton INSTANCE = new PlayerSelectedSinglton();

    private String mediaType;

    private PlayerSelectedSinglton() {
    }

    public static PlayerSelectedSinglton getInstance() {
        return INSTANCE;
    }

    /** Keeps the selected media type. */
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
