/*
 * Robolectric tests that hand ExternalVideoPlayerActivity the intents another app would send, then
 * check playback, the controls and refusals. setUp grants the video permission and installs
 * PlayerTestSupport's media provider before each test, so every source opens as a one-minute clip;
 * tests about failure replace that provider afterwards. open resolves each intent through the
 * package manager before building the activity, and PlayerTestSupport's idle moves the main
 * looper's clock so delayed posts run. PlayerTestSupport's player reads the activity's private
 * player field, which lets tests check playWhenReady and the position directly. Refusals are
 * checked through the latest toast and isFinishing.
 */
package com.zenvizo.xtreamproiptv.player;

import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.assertSeekPressesMerge;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.idle;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.player;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.press;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.simulateMedia;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import app.core.common.helpers.storage.PlayerPreferences;

import brtec.netflix.playcine.R;

/** Streams that other apps share with the app. */
@RunWith(RobolectricTestRunner.class)
public class ExternalVideoPlayerActivityTest {
    /**
     * Its last path segment, movie.mp4, is the title the tests expect on screen; ShadowMediaPlayer
     * answers for it from the media info provider, not from a server.
     */
    private static final String URL = "http://127.0.0.1:8080/live/movie.mp4";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted again before every test because the permission test denies it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The provider is static and some tests swap it for one that fails, so each test starts
        // from the one-minute clip again.
        simulateMedia();
    }

    /** Sends the intent to whichever activity of the app takes it, as another app would. */
    private ExternalVideoPlayerActivity open(Intent intent) {
        // Checks the manifest's filters as the system would; when no activity takes the intent,
        // target is null and the next line throws instead of failing the assertion.
        ComponentName target = intent.resolveActivity(app.getPackageManager());
        assertEquals(ExternalVideoPlayerActivity.class.getName(), target.getClassName());
        // setComponent pins the resolved class, and setup drives the activity through create,
        // start and resume.
        ExternalVideoPlayerActivity activity =
                Robolectric.buildActivity(ExternalVideoPlayerActivity.class, intent.setComponent(target)).setup().get();
        // The simulated clip prepares in 100 ms, so after 200 ms the player is ready, or, with a
        // failing provider, the first error has already come.
        idle(200);
        return activity;
    }

    /**
     * The type is the video wildcard, the same one the filters are checked with.
     */
    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
    }

    private static void assertUnsupported(ExternalVideoPlayerActivity activity) {
        // Only the latest toast is read, so each call checks the refusal just made.
        assertEquals("file not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedViewedAndTimeshiftStreamsPlay() throws Exception {
        // A local file shared by ACTION_SEND; after 2 more simulated seconds the position must
        // have moved at least 2,000 ms, which shows playback is running and not just prepared.
        ExternalVideoPlayerActivity shared = open(new Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Movies/clip.mp4")));
        idle(2_000);
        assertTrue(player(shared).getCurrentPosition() >= 2_000);

        ExternalVideoPlayerActivity viewed = open(view(URL));
        // The title comes from the URL's last path segment.
        assertEquals("movie.mp4", text(viewed, R.id.exo_title));
        assertTrue(player(viewed).getPlayWhenReady());
        // The pause button being shown is the controls' sign that playback is running.
        assertEquals(View.VISIBLE, viewed.findViewById(R.id.exo_pause).getVisibility());

        // setClass makes the intent explicit, so open resolves it to this activity whatever the
        // filters say; the stream comes from the url extra, not from the data.
        ExternalVideoPlayerActivity timeshift = open(new Intent("timeshift").setType("video/*")
                .setClass(app, ExternalVideoPlayerActivity.class).putExtra("url", URL));
        assertFalse(timeshift.isFinishing());
        assertTrue(player(timeshift).getPlayWhenReady());
    }

    @Test
    public void aSharedFilePlaysOnceTheStoragePermissionIsGranted() throws Exception {
        // Denied first, so the activity has to ask for the permission before it plays the shared
        // file.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ExternalVideoPlayerActivity activity = open(new Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Movies/clip.mp4")));
        // Reads what the activity actually asked for rather than assuming which permissions it
        // needs.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Request code 0 with two granted results; the test expects playback to start once the
        // callback runs.
        activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(200);
        assertTrue(player(activity).getPlayWhenReady());
    }

    @Test
    public void leavingPausesComingBackPlaysAndRecreationKeepsThePosition() throws Exception {
        // Built without open so the controller stays at hand for the pause, resume and recreate
        // steps below.
        ActivityController<ExternalVideoPlayerActivity> controller =
                Robolectric.buildActivity(ExternalVideoPlayerActivity.class, view(URL)).setup();
        // Twenty simulated seconds of playback put the position at about 20,000 ms.
        idle(20_000);
        controller.pause();
        assertFalse(player(controller.get()).getPlayWhenReady());
        controller.resume();
        assertTrue(player(controller.get()).getPlayWhenReady());

        // recreate makes a new activity and a new player, so a position of at least 20,000 ms can
        // only come from state saved by the old one; the 200 ms idle covers the new prepare and
        // seek.
        controller.recreate();
        idle(200);
        assertTrue(player(controller.get()).getCurrentPosition() >= 20_000);
    }

    @Test
    public void whatCannotBePlayedIsRefused() {
        // Refused: a shared stream given as a remote URL, a view intent with no data, a timeshift
        // intent without a url extra, and an edit action. setClass makes each intent explicit, so
        // all four reach the activity.
        assertUnsupported(open(new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .setClass(app, ExternalVideoPlayerActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(URL))));
        assertUnsupported(open(new Intent(Intent.ACTION_VIEW).setType("video/*")
                .setClass(app, ExternalVideoPlayerActivity.class)));
        assertUnsupported(open(new Intent("timeshift").setType("video/*")
                .setClass(app, ExternalVideoPlayerActivity.class)));
        assertUnsupported(open(new Intent(Intent.ACTION_EDIT).setType("video/*")
                .setClass(app, ExternalVideoPlayerActivity.class)));
    }

    @Test
    public void failuresRetryEveryThreeSecondsFiveTimesThenShowTheError() {
        // With no media info for any source every open fails, and SimpleExoPlayer reports each
        // failure to the activity as a playback error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        ExternalVideoPlayerActivity activity = open(view(URL));
        // Timeline: the failure at 0 ms makes the retry due at 3,000 ms. At 200 + 2,700 = 2,900 ms
        // the count is still 0, and 100 ms later the toast reads 1/5. Each later retry fails at
        // once, so every step is 2,900 + 100 = 3,000 ms.
        for (int retry = 1; retry <= 5; retry++) {
            // The first failure came 200 ms ago, when the screen opened.
            idle(retry == 1 ? 2_700 : 2_900);
            assertEquals(retry - 1, activity.getRetryCount());
            idle(100);
            assertEquals("Playback error, retrying (" + retry + "/5 )", ShadowToast.getTextOfLatestToast());
        }
        // After the fifth failed retry the status view stays on screen with the final message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_video_status).getVisibility());
        assertEquals("Playback failed. Please try again later.", text(activity, R.id.app_video_status_text));
        // Ten more seconds bring no sixth retry.
        idle(10_000);
        assertEquals(5, activity.getRetryCount());
    }

    @Test
    public void reachingReadyRenewsTheRetryBudget() throws Exception {
        AtomicInteger opened = new AtomicInteger();
        // The first two opens fail and the third succeeds: open at 0 fails, the retry at 3,000
        // fails, the retry at 6,000 prepares by about 6,100, well before the 6,200 ms reached
        // here.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                opened.incrementAndGet() <= 2 ? null : new ShadowMediaPlayer.MediaInfo(60_000, 100));
        ExternalVideoPlayerActivity activity = open(view(URL));
        idle(6_000);
        assertTrue(player(activity).getPlayWhenReady());
        // Both failed retries counted, yet reaching ready sets the count back to 0.
        assertEquals(0, activity.getRetryCount());
    }

    @Test
    public void seekPressesMergeAndStayWithinTheStream() throws Exception {
        assertSeekPressesMerge(open(view(URL)));
    }

    @Test
    public void aspectRatioCyclesAndMediaKeysPauseAndPlay() throws Exception {
        ExternalVideoPlayerActivity activity = open(view(URL));
        // Two presses from index 0 land on index 2, shown as FIXED HEIGHT and kept in
        // PlayerPreferences.
        press(activity, R.id.btn_aspect_ratio, 2);
        assertEquals("FIXED HEIGHT", text(activity, R.id.app_aspect_ratio_text));
        assertEquals(2, PlayerPreferences.INSTANCE.getAspectRatioIndex());

        // Down and up are both sent, as a hardware key would send them; MEDIA_PAUSE must pause and
        // MEDIA_PLAY must play again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(player(activity).getPlayWhenReady());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(player(activity).getPlayWhenReady());

        // Play/pause acts once a press: the first hides the shown controls, the next pauses.
        for (int press = 1; press <= 2; press++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        }
        // After the second press of the loop playback is paused.
        assertFalse(player(activity).getPlayWhenReady());
    }

    @Test
    public void drmAndAbrExtrasAreHonouredOrRefused() throws Exception {
        // A DRM scheme that is not a valid UUID is refused with a toast and the activity finishes.
        ExternalVideoPlayerActivity unknownScheme = open(view(URL).putExtra("drm_scheme_uuid", "not-a-uuid"));
        assertEquals("This device does not support the required DRM scheme", ShadowToast.getTextOfLatestToast());
        assertTrue(unknownScheme.isFinishing());

        // An unknown ABR name is refused the same way, while random is accepted and plays.
        ExternalVideoPlayerActivity unknownAbr = open(view(URL).putExtra("abr_algorithm", "fastest"));
        assertEquals("Unrecognized ABR algorithm", ShadowToast.getTextOfLatestToast());
        assertTrue(unknownAbr.isFinishing());

        assertTrue(player(open(view(URL).putExtra("abr_algorithm", "random"))).getPlayWhenReady());
    }
}
