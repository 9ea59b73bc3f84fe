// Stand-in for ExoPlayer 2's player, with the members the players call. It is a plain renderer that hands the
// real work to Android's MediaPlayer (open, prepare, play, pause, seek, position, duration) and reads the tracks of
// the source with Android's MediaExtractor.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    /** Hears the size of the video, for the view that shows it. */
    public interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    private final Context context;
    private final DefaultRenderersFactory renderersFactory;
    private final DefaultTrackSelector trackSelector;
    private final DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private VideoSizeListener videoSizeListener;
    private SurfaceHolder surfaceHolder;

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long pendingPosition;
    private ExoPlaybackException error;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;

    SimpleExoPlayer(Context context, DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
            DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.context = context.getApplicationContext();
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
        if (trackSelector != null) {
            trackSelector.setInvalidationListener(this::applyTrackSelection);
        }
    }

    /** Adds a listener. */
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Adds an analytics listener (the event logger). */
    public void addAnalyticsListener(Player.EventListener listener) {
        // Takes a Player.EventListener and shares the list used by addListener, while ExoPlayer's
        // method takes an AnalyticsListener.
        listeners.add(listener);
    }

    /** Sets whether playback proceeds when ready. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && state == Player.STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Whether playback proceeds when ready. */
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** The playback state, one of the Player.STATE_ values. */
    public int getPlaybackState() {
        return state;
    }

    /** The last playback error, or null. */
    public ExoPlaybackException getPlaybackError() {
        return error;
    }

    /** The current window: this player plays one. */
    public int getCurrentWindowIndex() {
        return 0;
    }

    /** The content position in milliseconds. */
    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** Seeks in the given window. */
    public void seekTo(int windowIndex, long positionMs) {
        // windowIndex is ignored here; ExoPlayer seeks in that window and throws
        // IllegalSeekPositionException for an index beyond the timeline's windows.
        seekTo(positionMs);
    }

    public void seekTo(long positionMs) {
        pendingPosition = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == Player.STATE_ENDED) {
                setState(Player.STATE_READY);
                if (playWhenReady) {
                    mediaPlayer.start();
                }
            }
        }
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    /** Prepares the player to play the source. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is never read here; in ExoPlayer it also clears the timeline, the manifest
        // and the track selections.
        releaseMediaPlayer();
        if (resetPosition) {
            pendingPosition = 0;
        }
        error = null;
        setState(Player.STATE_BUFFERING);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(mediaSource));
        mediaPlayer.setOnCompletionListener(mp -> setState(Player.STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new IOException("Playback failed (" + what + ", " + extra + ")"));
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(Player.STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(Player.STATE_READY);
            }
            return false;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        });
        if (drmSessionManager != null) {
            drmSessionManager.attach(mediaPlayer, this::fail);
        }
        try {
            Uri uri = mediaSource.getUri();
            mediaPlayer.setDataSource(context, uri, requestHeaders(mediaSource));
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /** Releases the player. */
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        state = Player.STATE_IDLE;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setVideoSizeListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    private void onPrepared(MediaSource mediaSource) {
        prepared = true;
        if (pendingPosition > 0) {
            mediaPlayer.seekTo((int) Math.min(pendingPosition, mediaPlayer.getDuration()));
        }
        trackGroups = readTracks(mediaSource);
        applyTrackSelection();
        setState(Player.STATE_READY);
        if (playWhenReady) {
            mediaPlayer.start();
        }
    }

    private TrackGroupArray readTracks(MediaSource mediaSource) {
        List<MediaFormat> formats = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, mediaSource.getUri(), requestHeaders(mediaSource));
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                formats.add(extractor.getTrackFormat(i));
            }
        } catch (IOException | RuntimeException e) {
            // Tracks Android cannot list are left out; MediaPlayer still plays what it can.
        } finally {
            extractor.release();
        }
        return new TrackGroupArray(formats);
    }

    /** Maps the tracks through the track selector and applies its selection to MediaPlayer. */
    private void applyTrackSelection() {
        if (!prepared || trackSelector == null) {
            return;
        }
        TrackSelectionArray selections = trackSelector.selectTracks(trackGroups, renderersFactory);
        for (int type : new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT}) {
            int track = selections.get(type);
            if (track >= 0) {
                try {
                    mediaPlayer.selectTrack(track);
                } catch (RuntimeException e) {
                    // MediaPlayer keeps its own choice for a track it does not list.
                }
            }
        }
        boolean audioOff = selections.get(C.TRACK_TYPE_AUDIO) == DefaultTrackSelector.Parameters.TRACK_NONE;
        mediaPlayer.setVolume(audioOff ? 0f : 1f, audioOff ? 0f : 1f);
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, selections);
        }
    }

    private Map<String, String> requestHeaders(MediaSource mediaSource) {
        String scheme = mediaSource.getUri().getScheme();
        if (("http".equals(scheme) || "https".equals(scheme))
                && mediaSource.getDataSourceFactory() instanceof DefaultHttpDataSourceFactory) {
            return Collections.singletonMap("User-Agent",
                    ((DefaultHttpDataSourceFactory) mediaSource.getDataSourceFactory()).getUserAgent());
        }
        return null;
    }

    private void fail(IOException cause) {
        releaseMediaPlayer();
        error = ExoPlaybackException.createForSource(cause);
        state = Player.STATE_IDLE;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (prepared) {
                pendingPosition = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        trackGroups = TrackGroupArray.EMPTY;
    }
}
