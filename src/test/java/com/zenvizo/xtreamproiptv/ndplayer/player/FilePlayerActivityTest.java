/*
 * Exercises the local media browser and the file player under Robolectric. setUp grants media
 * permissions and creates two videos, one audio file and one text file in external storage. Each
 * test then opens the browser, taps a row and starts FilePlayerActivity with the intent that the
 * tap produced. PlayerTestSupport helpers advance simulated time and read views and the player, so
 * play positions and end-of-file events follow the clock. The tests cover wrapping between files,
 * seeking, aspect ratio, saved resume positions and their dialog, track choice, background
 * behaviour, media keys, intent extras and failure cases.
 */
package com.zenvizo.xtreamproiptv.ndplayer.player;

import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.DURATION_MS;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.assertSeekPressesMerge;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.idle;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.player;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.press;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.simulateMedia;
import static com.zenvizo.xtreamproiptv.player.PlayerTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import app.core.common.helpers.storage.PlayerPreferences;
import app.core.common.helpers.storage.ResumeDatabase;
import app.core.common.helpers.utils.lists.AudioFilesHolder;
import app.core.common.helpers.utils.lists.VideoFilesHolder;

import brtec.netflix.playcine.R;

/** The local media list (menu id 1) and the local file player. */
@RunWith(RobolectricTestRunner.class)
public class FilePlayerActivityTest {
    private Application app;
    private File one;
    private File two;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // These are the media permissions the browser needs; localMediaAsksForThePermissionFirst
        // takes the video one back.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        simulateMedia();
        File storage = Environment.getExternalStorageDirectory();
        one = touch(new File(storage, "Movies/one.mp4"));
        two = touch(new File(storage, "Movies/two.mkv"));
        touch(new File(storage, "Music/song.mp3"));
        // The text file is never listed; the three media files sit at positions 0 one.mp4, 1
        // two.mkv and 2 song.mp3.
        touch(new File(storage, "Documents/notes.txt"));
    }

    private static File touch(File file) throws IOException {
        // mkdirs creates Movies, Music or Documents the first time they are needed, and
        // createNewFile leaves an existing file as it is.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** Opens the local media list and taps the entry at the position; returns the intent it starts. */
    private Intent tap(int position) {
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The browser's ListView is the first child of the content view and is found without an
        // id.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The view argument is null; the list's item-click handling receives the position and id
        // directly.
        listView.performItemClick(null, position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    private ActivityController<FilePlayerActivity> play(Intent intent) {
        ActivityController<FilePlayerActivity> controller =
                Robolectric.buildActivity(FilePlayerActivity.class, intent).setup();
        // Advances the clock 200 ms after setup so the player has prepared before the test
        // inspects it.
        idle(200);
        return controller;
    }

    /** Presses a button of the resume dialog. */
    private static void choose(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Positive resumes, neutral starts over and negative closes the screen, as the tests below
        // show; the idle lets the chosen seek or finish take effect.
        idle(200);
    }

    @Test
    public void localMediaListsTheFilesAndATapPlaysOne() throws Exception {
        Intent intent = tap(1);
        // Only the two videos are counted, the mp3 goes to the audio holder, and the text file
        // goes to neither.
        assertEquals(2, VideoFilesHolder.getInstance().getList().size());
        assertEquals("song.mp3", AudioFilesHolder.getInstance().getList().get(0).getTitle());
        assertEquals(FilePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(two.getAbsolutePath(), ((FileModel) intent.getParcelableExtra("model")).getPath());

        FilePlayerActivity activity = play(intent).get();
        assertEquals("two.mkv", text(activity, R.id.exo_title));
        SimpleExoPlayer player = player(activity);
        idle(5_000);
        // Five seconds of simulated time move the position at least that far, so playback is
        // running and not just prepared.
        assertTrue(player.getCurrentPosition() >= 5_000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_pause).getVisibility());
    }

    @Test
    public void localMediaAsksForThePermissionFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(list).getLastRequestedPermission()
                .requestedPermissions[0]);
    }

    @Test
    public void nextAndPreviousWrapAndTheEndPlaysTheNext() throws Exception {
        FilePlayerActivity activity = play(tap(1)).get();
        // two.mkv is the last video, so next wraps round to one.mp4 and previous comes back.
        press(activity, R.id.exo_nextt, 1);
        idle(200);
        assertEquals("one.mp4", text(activity, R.id.exo_title));
        press(activity, R.id.exo_prevv, 1);
        idle(200);
        assertEquals("two.mkv", text(activity, R.id.exo_title));
        // Leaving two.mkv for one.mp4 saved its position, so it asks again; it starts over.
        choose(DialogInterface.BUTTON_NEUTRAL);

        // One second past DURATION_MS lets two.mkv reach its end, and the player moves on and
        // wraps to one.mp4 again.
        idle(DURATION_MS + 1_000);
        assertEquals("one.mp4", text(activity, R.id.exo_title));
    }

    @Test
    public void seekPressesMergeWithinZeroAndTheDuration() throws Exception {
        assertSeekPressesMerge(play(tap(0)).get());
    }

    @Test
    public void aspectRatioCyclesWithItsLabelAndIsSaved() {
        FilePlayerActivity activity = play(tap(0)).get();
        // The modes cycle from FIT to FIXED WIDTH and then through three more presses to ZOOM, and
        // one more press returns to FIT, so there are five; the index is saved on each press.
        press(activity, R.id.btn_aspect_ratio, 1);
        assertEquals("FIXED WIDTH", text(activity, R.id.app_aspect_ratio_text));
        assertEquals(1, PlayerPreferences.INSTANCE.getAspectRatioIndex());
        press(activity, R.id.btn_aspect_ratio, 3);
        assertEquals("ZOOM", text(activity, R.id.app_aspect_ratio_text));
        press(activity, R.id.btn_aspect_ratio, 1);
        assertEquals("FIT", text(activity, R.id.app_aspect_ratio_text));
        assertEquals(0, PlayerPreferences.INSTANCE.getAspectRatioIndex());
        idle(3_000);
        // The label panel hides itself within three seconds of the last press.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_aspect_ratio).getVisibility());
    }

    @Test
    public void leavingSavesThePositionAndTheNextOpeningAsks() throws Exception {
        Intent intent = tap(0);
        ActivityController<FilePlayerActivity> first = play(intent);
        idle(20_000);
        // Going through pause, stop and destroy stores the position; after 20 s of play it lies
        // between 20,000 and 21,000 ms.
        first.pause().stop().destroy();
        long saved = new ResumeDatabase(app).getPosition(one.getAbsolutePath());
        assertTrue(saved >= 20_000 && saved < 21_000);

        FilePlayerActivity resumed = play(intent).get();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(player(resumed).getCurrentPosition() >= saved);

        // Played to its end, the video loses its position and the next one plays.
        idle(DURATION_MS);
        assertFalse(new ResumeDatabase(app).hasPosition(one.getAbsolutePath()));
        assertEquals("two.mkv", text(resumed, R.id.exo_title));

        // Writes a position for one.mp4 again before the third opening, whose dialog is answered
        // with start over, after which the player sits under one second.
        new ResumeDatabase(app).updatePosition(one.getAbsolutePath(), 0);
        FilePlayerActivity startOver = play(intent).get();
        choose(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(player(startOver).getCurrentPosition() < 1_000);
    }

    @Test
    public void leaveFromTheResumeDialogClosesTheScreen() {
        Intent intent = tap(0);
        FileModel model = intent.getParcelableExtra("model");
        model.setPosition(5_000);
        // A stored position of 5,000 ms is enough to make the player ask before it starts.
        new ResumeDatabase(app).addFile(model);
        FilePlayerActivity activity = play(intent).get();
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tracksAreMappedOfferedAndTheChoiceSurvivesRecreation() throws Exception {
        DataSource source = DataSource.toDataSource(app, Uri.fromFile(one));
        // Tracks registered for the URI of one.mp4 are what the extractor reports when the player
        // opens that file; the empty byte arrays are the sample data.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[0]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[0]);
        ActivityController<FilePlayerActivity> controller = play(tap(0));
        // No decoder on the simulated device: the user is told.
        assertEquals("Media includes audio tracks, but none are playable by this device",
                ShadowToast.getTextOfLatestToast());

        controller.get().findViewById(R.id.btn_player_tracker).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists each video track, then a None choice for audio, then each audio track;
        // item 1 selects no audio.
        assertEquals(Arrays.asList("Video 1: video/avc", "Audio: None", "Audio 1: audio/mp4a-latm"), items(dialog));
        shadowOf(dialog.getListView()).performItemClick(1);

        // Recreation saves the position, so the resume dialog must be answered before the track
        // dialog can be opened again.
        controller.recreate();
        idle(200);
        choose(DialogInterface.BUTTON_POSITIVE);
        controller.get().findViewById(R.id.btn_player_tracker).performClick();
        // The check mark shows that the no-audio choice was kept across recreation.
        assertEquals("✓ Audio: None", items((AlertDialog) ShadowDialog.getLatestDialog()).get(1));
    }

    private static java.util.List<String> items(AlertDialog dialog) {
        java.util.List<String> items = new java.util.ArrayList<>();
        // The item strings come straight from the dialog's adapter, including any check-mark
        // prefix.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        }
        return items;
    }

    @Test
    public void videoPausesInTheBackgroundAudioPlaysOnWithoutABackdropAndKeepsItsPlaceOnRecreation() throws Exception {
        ActivityController<FilePlayerActivity> video = play(tap(0));
        video.pause();
        assertFalse(player(video.get()).getPlayWhenReady());
        video.resume();
        assertTrue(player(video.get()).getPlayWhenReady());

        ActivityController<FilePlayerActivity> controller = play(tap(2));
        FilePlayerActivity activity = controller.get();
        assertEquals("song.mp3", text(activity, R.id.exo_title));
        // For audio the backdrop is hidden, and pausing the activity leaves playback running.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_backdrop).getVisibility());
        controller.pause();
        assertTrue(player(activity).getPlayWhenReady());

        idle(20_000);
        controller.recreate();
        idle(200);
        // After 20 s of audio, recreation keeps the place without any resume dialog being
        // answered.
        assertTrue(player(controller.get()).getCurrentPosition() >= 20_000);
    }

    @Test
    public void mediaKeysPauseAndPlay() throws Exception {
        FilePlayerActivity activity = play(tap(0)).get();
        // Each KEYCODE_MEDIA_PLAY_PAUSE toggles play-when-ready, so two presses return to playing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(player(activity).getPlayWhenReady());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(player(activity).getPlayWhenReady());
    }

    @Test
    public void drmAndAbrExtrasAreHonouredOrRefused() throws Exception {
        Intent intent = tap(0);
        // An unknown DRM scheme or ABR algorithm name ends with a toast and a finished activity,
        // while "random" is an accepted algorithm.
        FilePlayerActivity unknownScheme = play(new Intent(intent).putExtra("drm_scheme", "nodrm")).get();
        assertEquals("This device does not support the required DRM scheme", ShadowToast.getTextOfLatestToast());
        assertTrue(unknownScheme.isFinishing());

        FilePlayerActivity unknownAbr = play(new Intent(intent).putExtra("abr_algorithm", "fastest")).get();
        assertEquals("Unrecognized ABR algorithm", ShadowToast.getTextOfLatestToast());
        assertTrue(unknownAbr.isFinishing());

        FilePlayerActivity random = play(new Intent(intent).putExtra("abr_algorithm", "random")).get();
        assertFalse(random.isFinishing());
        assertTrue(player(random).getPlayWhenReady());
    }

    @Test
    public void aFileThatCannotBeOpenedLeavesTheScreenUp() throws Exception {
        Intent intent = tap(0);
        // A provider that returns null leaves the simulated media unreadable, yet the activity
        // stays up with its title set and player() reports none.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        FilePlayerActivity activity = play(intent).get();
        assertEquals("one.mp4", text(activity, R.id.exo_title));
        assertFalse(activity.isFinishing());
        assertNull(player(activity));
    }

    @Test
    public void withoutAModelTheScreenCloses() throws Exception {
        // An intent without the model extra closes the screen before any player exists.
        FilePlayerActivity activity = play(new Intent(app, FilePlayerActivity.class)).get();
        assertTrue(activity.isFinishing());
        assertNull(player(activity));
    }
}
