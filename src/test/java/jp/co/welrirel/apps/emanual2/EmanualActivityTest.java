/*
 * Robolectric tests that start the app through its launcher intent and check the main activity's
 * behavior. They cover the contents page it shows, an orientation lock that matches the starting
 * orientation, and copying of bundled assets under "files/" into the app's files folder. They also
 * check that links stay in the WebView, that the back key steps through WebView history before
 * finishing, and that a configuration change keeps the page. Each test builds its own activity via
 * launch(), and the helpers keep no state.
 */
package jp.co.welrirel.apps.emanual2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetFolderList.class)
public class EmanualActivityTest {

    /** Starts the activity that the launcher intent of the package names, as the launcher does. */
    private static ActivityController<? extends Activity> launch() throws Exception {
        // The activity class is read from the launcher intent, not named directly, so the test
        // also proves the manifest routes the launcher to EmanualActivity; setup() drives it
        // through create, start and resume.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView1);
    }

    private static String page(Activity activity, String name) {
        return "file://" + activity.getFilesDir() + "/" + name;
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent, as a real key press does, because Activity's back handling
        // acts on the up event that follows a tracked down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startsFromLauncherOnContentsPage() throws Exception {
        Activity activity = launch().get();

        assertTrue(activity instanceof EmanualActivity);
        assertTrue(webView(activity).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(page(activity, "00_0index.html"), webView(activity).getUrl());
        System.out.println("EmanualActivity shows " + webView(activity).getUrl());
    }

    @Test
    public void copiesPagesStylesheetsAndImagesToFilesFolder() throws Exception {
        Activity activity = launch().get();

        // Each name is compared byte for byte with its asset under "files/"; the css and png
        // entries sit in subfolders, so they pass only if those folders are listed and copied.
        for (String name : new String[] {"00_0index.html", "start.html", "build/css/manual.css", "img/cover.png"}) {
            try (InputStream asset = activity.getAssets().open("files/" + name)) {
                assertArrayEquals(name, asset.readAllBytes(),
                        Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
            }
        }
    }

    @Test
    public void linksOpenInTheWebView() throws Exception {
        WebView webview = webView(launch().get());

        // False means the WebView loads the link itself rather than passing it to another app.
        assertFalse(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "start.html"));
    }

    @Test
    public void backStepsToContentsThenLeaves() throws Exception {
        Activity activity = launch().get();
        WebView webview = webView(activity);
        // Two history entries, contents then start, let the first back return to contents and the
        // second, with nothing earlier, finish the activity.
        shadowOf(webview).pushEntryToHistory(page(activity, "00_0index.html"));
        shadowOf(webview).pushEntryToHistory(page(activity, "start.html"));

        pressBack(activity);
        assertEquals(page(activity, "00_0index.html"), webview.getUrl());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configurationChangeKeepsPageInNewView() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        WebView before = webView(activity);
        shadowOf(before).pushEntryToHistory(page(activity, "start.html"));

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Because the activity survives (assertSame) while findViewById returns a different
        // WebView, the layout was rebuilt in place, and the URL check shows the page moved to the
        // new view.
        controller.configurationChange(landscape);

        assertSame(activity, controller.get());
        assertNotSame(before, webView(activity));
        assertEquals(page(activity, "start.html"), webView(activity).getUrl());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartLocksLandscape() throws Exception {
        // Under the "land" qualifier the device starts in landscape, so the lock follows that
        // orientation instead of portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launch().get().getRequestedOrientation());
    }
}
