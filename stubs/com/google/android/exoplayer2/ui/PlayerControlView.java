// Stand-in for ExoPlayer 2: the player's controls, laid out by the app with the exo_* ids. exo_play and exo_pause
// set the player playing or paused, and only the one that applies is shown.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerControlView extends LinearLayout implements Player.EventListener {
    /**
     * It is never called in this stub, which never hides or shows itself, unlike ExoPlayer, whose
     * view notifies this when it auto-hides or appears.
     */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private View playButton;
    private View pauseButton;
    private SimpleExoPlayer player;
    private PlaybackPreparer playbackPreparer;

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = findViewById(getResources().getIdentifier("exo_play", "id", getContext().getPackageName()));
        pauseButton = findViewById(getResources().getIdentifier("exo_pause", "id", getContext().getPackageName()));
        if (playButton != null) {
            playButton.setOnClickListener(v -> play());
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(v -> {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            });
        }
        updatePlayPause();
    }

    /**
     * It is package-private here, unlike ExoPlayer's public setPlayer.
     */
    void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
        updatePlayPause();
    }

    void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    private void play() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_IDLE && playbackPreparer != null) {
            playbackPreparer.preparePlayback();
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
        }
        player.setPlayWhenReady(true);
    }

    private void updatePlayPause() {
        int state = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        boolean playing = player != null && player.getPlayWhenReady() && state != Player.STATE_IDLE && state != Player.STATE_ENDED;
        if (playButton != null) {
            playButton.setVisibility(playing ? GONE : VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? VISIBLE : GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updatePlayPause();
    }

    /**
     * The body is empty, as there is no progress bar or navigation to refresh, while ExoPlayer's
     * view updates both on this event.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }
}
