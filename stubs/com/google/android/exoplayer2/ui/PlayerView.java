// Stand-in for ExoPlayer 2: shows the player's video in its resize mode, under the controller that the layout puts
// inside it (a PlayerControlView). A touch shows or hides the controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final SurfaceView surfaceView;
    private PlayerControlView controller;
    private PlayerControlView.VisibilityListener visibilityListener;
    private SimpleExoPlayer player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new AspectRatioFrameLayout(context);
        surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the last PlayerControlView child that the layout declared. ExoPlayer's PlayerView
        // builds its own controller instead, but here a layout with no such child leaves
        // controller null, so every controller call does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PlayerControlView) {
                controller = (PlayerControlView) getChildAt(i);
            }
        }
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = player;
        if (player != null) {
            Surface surface = surfaceView.getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                player.setVideoSurfaceHolder(surfaceView.getHolder());
            }
            player.setVideoSizeListener((width, height) ->
                    contentFrame.setAspectRatio(height == 0 ? 0 : (float) width / height));
        }
        if (controller != null) {
            controller.setPlayer(player);
        }
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        if (controller != null) {
            controller.setPlaybackPreparer(playbackPreparer);
        }
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    /** Shows the controller. */
    public void showController() {
        // This only makes the view visible. In ExoPlayer's PlayerView the controller hides itself
        // again after a timeout, but here it stays until a touch or hideController.
        setControllerVisibility(View.VISIBLE);
    }

    /** Hides the controller. */
    public void hideController() {
        setControllerVisibility(View.GONE);
    }

    /** Whether the controller shows. */
    public boolean isControllerVisible() {
        return controller != null && controller.getVisibility() == View.VISIBLE;
    }

    /** The media keys play and pause the player. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the play, pause and play/pause keys act here. ExoPlayer's controller also handles
        // fast forward, rewind, next and previous, which this stub passes on unhandled.
        int keyCode = event.getKeyCode();
        boolean play = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY;
        if (player == null || !(play || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            player.setPlayWhenReady(play || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && !player.getPlayWhenReady()));
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (isControllerVisible()) {
                hideController();
            } else {
                showController();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setControllerVisibility(int visibility) {
        if (controller == null || controller.getVisibility() == visibility) {
            return;
        }
        controller.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
    }
}
