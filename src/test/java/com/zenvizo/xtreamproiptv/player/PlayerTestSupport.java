/*
 * Static helpers for the player tests. simulateMedia makes ShadowMediaPlayer open every source as
 * a 60 s clip ready after 100 ms. idle advances the main looper's simulated clock so delayed posts
 * and prepares run. player pulls the private player field out of an activity by reflection.
 * assertSeekPressesMerge combines these to check the seek buttons of any activity that has the
 * seek views and such a field.
 */
package com.zenvizo.xtreamproiptv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;

import brtec.netflix.playcine.R;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the player tests share: the simulated device's media, the clock, and a look at the player. */
public final class PlayerTestSupport {
    /**
     * Also the exact upper bound the seek check expects a clamped seek to reach.
     */
    public static final int DURATION_MS = 60_000;

    private PlayerTestSupport() {
    }

    /** Every source opens as a one-minute clip that takes 100 ms to prepare. */
    public static void simulateMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 100));
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static SimpleExoPlayer player(Activity activity) throws ReflectiveOperationException {
        // getDeclaredField looks only at the activity's own class, so a player field declared in a
        // superclass throws NoSuchFieldException.
        Field field = activity.getClass().getDeclaredField("player");
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(activity);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void press(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /** Seek presses within a second merge into one seek by their sum, which stays within 0 and the duration. */
    public static void assertSeekPressesMerge(Activity activity) throws ReflectiveOperationException {
        SimpleExoPlayer player = player(activity);
        // Three forward presses at 10 s each make the +30s overlay.
        press(activity, R.id.exo_ffwdd, 3);
        assertEquals("+30s", text(activity, R.id.tv_seek_overlay));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seek_overlay).getVisibility());
        idle(1_000);
        // One second after the last press the merged seek has run; the range allows the playback
        // that follows it.
        assertTrue(player.getCurrentPosition() >= 30_000 && player.getCurrentPosition() < 32_000);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_seek_overlay).getVisibility());

        // Five rewinds, 50 s, from about 31 s would go below 0, so the position clamps to 0; under
        // 1,000 allows the playback after the seek.
        press(activity, R.id.exo_reww, 5);
        assertEquals("-50s", text(activity, R.id.tv_seek_overlay));
        idle(1_000);
        assertTrue(player.getCurrentPosition() < 1_000);

        // Paused so the clamp at the end can be checked exactly: eight presses, +80 s from near 0,
        // stop at 60,000.
        player.setPlayWhenReady(false);
        press(activity, R.id.exo_ffwdd, 8);
        idle(1_000);
        assertEquals(DURATION_MS, player.getCurrentPosition());
    }
}
