/*
 * One Robolectric test used as a launcher rather than a check: it asserts nothing and fails only
 * if a step throws. It grants the media permissions, makes every medium open as a one-minute clip,
 * starts PanelServer and saves a signed-in session, then picks an intent according to the
 * start.uri property. The chosen activity runs for two simulated seconds, after which its visible
 * texts and latest toast are printed and its window is drawn to a PNG. NATIVE graphics mode is
 * what lets decor.draw paint real pixels into the bitmap.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.time.Duration;

import app.data.AppPreferences;
import app.data.UserSession;

import panel.PanelServer;

/**
 * The start: runs the app on Robolectric, the device's stand-in, as the device would. Without a start.uri it opens
 * the launcher activity from its launcher intent; with one (a file path or a URL) it sends an ACTION_VIEW of it to the
 * app, as another app would. It prints the texts on the screen and saves target/screenshot.png.
 * Run: mvn -q test -Dtest=StartApp [-Dstart.uri=PATH_OR_URL]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: the user granted the app's permissions, and any medium plays as a one-minute clip.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 100));
        // The IPTV panel stand-in, and the login a user made to it on the login screen (not part of this code).
        PanelServer panel = PanelServer.start();
        UserSession.Companion.save(panel.url(), "demo", "demo-pass", "Demo User", "1893456000");
        AppPreferences.Companion.setLoginType("xtream code api");
        System.out.println("IPTV panel stand-in at " + panel.url() + ", signed in as demo");

        // An unset property gives an empty string, which takes the launcher path.
        String target = System.getProperty("start.uri", "");
        Intent intent;
        if (target.isEmpty()) {
            // Uses the manifest's launcher activity; the intent it returns already names its
            // component, which the lookup further down relies on.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // Anything with a scheme separator, such as an http link, is parsed as a URI; a bare
            // path like clips/a.mp4 becomes a file URI of its absolute path, resolved from the
            // working directory.
            Uri uri = target.contains("://") ? Uri.parse(target) : Uri.fromFile(new File(target).getAbsoluteFile());
            String type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
            // The type is guessed from the file name's extension; when nothing is found, the video
            // wildcard is used, matching what the player's filters accept.
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "video/*" : type);
            // Resolved through the manifest, then set as the explicit class so getComponent below
            // is not null; if no activity takes the intent, handler is null and the run stops
            // here.
            ResolveInfo handler = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, handler.activityInfo.name);
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Two seconds are enough for the clip's 100 ms prepare and the start of playback before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Screen: " + screen.getSimpleName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // createBitmap needs the decor already laid out by setup with a nonzero width and height.
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        // A path relative to the working directory, so the target folder must already exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        panel.stop();
    }

    /**
     * Walks the view tree depth first, printing each non-empty TextView, button labels included. A
     * hidden view skips its whole subtree, since isShown is false for children of a hidden parent.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
