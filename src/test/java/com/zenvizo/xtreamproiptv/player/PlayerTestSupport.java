package com.zenvizo.xtreamproiptv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the player tests share: the simulated device's media, the clock, and a look at the player. */
public final class PlayerTestSupport {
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
        Field field = activity.getClass().getDeclaredField("player");
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(activity);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
