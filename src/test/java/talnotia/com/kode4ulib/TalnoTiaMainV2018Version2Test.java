/*
 * Tests the base activity's more-apps dialogs and update prompt through MainActivity. start writes
 * an apps JSON into a temporary folder: a settings row whose name field pins tiles and whose
 * privacy field is the dialog title, then apps A to E, then this app's own row, whose update flag
 * and version drive the prompt. It then serves that file, marks com.example.B installed, and
 * launches the activity. Each test presses back, clicks the other-apps card or a prompt button,
 * and checks the dialog contents and the URIs that get opened.
 */
package talnotia.com.kode4ulib;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnotia.ckdictionary.MainActivity;
import com.talnotia.ckdictionary.MainActivityTest;
import com.talnotia.ckdictionary.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TalnoTiaMainV2018Version2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    StandInServer server;
    TalnoTiaMainV2018Version2 activity;

    @After
    public void stop() throws IOException {
        server.close();
    }

    /**
     * Every row names the same image, which start copies next to the JSON file.
     */
    static String row(String name, String appPackage, String forceUpdate, String versionCode, String privacy) {
        return String.format("{\"app_name\":\"%s\",\"app_img\":\"https://www.appmaker.example/images/app.png\",\"app_package\":\"%s\","
                + "\"app_force_update\":\"%s\",\"app_version_code\":\"%s\",\"app_privacy\":\"%s\"}", name, appPackage, forceUpdate, versionCode, privacy);
    }

    /**
     * Serves a list: the settings row, apps A to E (B is installed, so the list holds A, C, D, E)
     * and this app's own row; then starts MainActivity and waits for its work.
     */
    void start(String specific, String forceUpdate, String versionCode) throws Exception {
        // In these tests, "0" leaves the tiles random, and "i#j" puts list indices i and j on the
        // first two tiles. Over A, C, D, E, "2#0" gives D then A.
        StringBuilder rows = new StringBuilder(row(specific, "Close", "0", "0", "Our apps"));
        for (String name : new String[]{"A", "B", "C", "D", "E"}) {
            rows.append(",").append(row(name, "com.example." + name, "0", "1", ""));
        }
        rows.append(",").append(row("Self", "com.talnotia.ckdictionary", forceUpdate, versionCode, ""));
        File apps = new File(folder.newFolder(), "apps.json");
        Files.write(apps.toPath(), ("{\"ONLINE_MP3\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8));
        // The image must exist so that tile downloads can finish, as in the back-press test's
        // final wait.
        Files.copy(Paths.get("stubs/apps/app1.png"), apps.toPath().resolveSibling("app.png"));
        // A test may call start twice; the earlier server is closed so its port is released.
        if (server != null) {
            server.close();
        }
        server = new StandInServer(new File("stubs/glossary.txt"), apps);
        server.useAsProxy();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.B";
        // Installing B before launch is what keeps B out of the list.
        shadowOf(getInstrumentation().getTargetContext().getPackageManager()).installPackage(installed);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_item);
        MainActivityTest.waitFor(() -> list.getCount() > 1);
    }

    String name(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    String storePageOpened() {
        // Idles so posted clicks run, then returns the data URI of the next activity started: a
        // store page or the privacy link.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Starts with this app's row asking for the given update, and checks the prompt that shows. */
    AlertDialog assertUpdatePrompt(String forceUpdate, boolean cancelable, int laterButtonVisibility) throws Exception {
        // The app itself runs as version 1 here, as the same-version test shows, so version 2
        // counts as newer.
        start("0", forceUpdate, "2");
        AlertDialog prompt = activity.forceUpdateDialog;
        assertTrue(prompt.isShowing());
        assertEquals(cancelable, shadowOf(prompt).isCancelable());
        assertEquals(laterButtonVisibility, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        return prompt;
    }

    @Test
    public void optionalUpdateIsPromptedWithALaterButton() throws Exception {
        assertUpdatePrompt("1", true, View.VISIBLE);
    }

    @Test
    public void mandatoryUpdateIsPromptedAndOpensTheStorePage() throws Exception {
        assertUpdatePrompt("2", false, View.GONE).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.talnotia.ckdictionary", storePageOpened());
    }

    @Test
    public void noPromptForZeroOrTheSameVersion() throws Exception {
        // Update flag 0 gives no prompt even for a newer version. Flag 1 with version 1, equal to
        // the app's own, gives none either. forceUpdateDialog must still exist, or these calls
        // would throw.
        start("0", "0", "2");
        assertFalse(activity.forceUpdateDialog.isShowing());
        start("0", "1", "1");
        assertFalse(activity.forceUpdateDialog.isShowing());
    }

    @Test
    public void backPressShowsFourRandomAppsNotInstalled() throws Exception {
        start("0", "0", "1");
        activity.onBackPressed();
        AlertDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("Our apps", shadowOf(dialog).getTitle());
        // The four tiles hold exactly the apps that aren't installed, in any order.
        assertEquals(new HashSet<>(Arrays.asList("A", "C", "D", "E")), new HashSet<>(Arrays.asList(
                name(dialog, R.id.tvName), name(dialog, R.id.tvName2), name(dialog, R.id.tvName3), name(dialog, R.id.tvName4))));
        dialog.findViewById(R.id.itemThree).performClick();
        assertEquals("market://details?id=com.example." + name(dialog, R.id.tvName3), storePageOpened());
        ImageView tile = dialog.findViewById(R.id.iv1);
        // The tile's image loads on a background thread, so the test waits for the drawable.
        MainActivityTest.waitFor(() -> tile.getDrawable() != null);
    }

    @Test
    public void backPressPinsTheGivenAppsAndItsButtonsExitOrOpenThePolicy() throws Exception {
        // "2#0" pins D to the first tile and A to the second. C and E fill the other two in either
        // order.
        start("2#0", "0", "1");
        activity.onBackPressed();
        AlertDialog dialog = activity.dialog;
        assertEquals("D", name(dialog, R.id.tvName));
        assertEquals("A", name(dialog, R.id.tvName2));
        assertEquals(new HashSet<>(Arrays.asList("C", "E")), new HashSet<>(Arrays.asList(name(dialog, R.id.tvName3), name(dialog, R.id.tvName4))));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(activity.privacypolicy_url, storePageOpened());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing happens only once the click's work has run on the looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressOfflineFinishes() throws Exception {
        start("0", "0", "1");
        // With no active network, a back press finishes the activity instead of opening the
        // dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherAppsCardShowsTwoApps() throws Exception {
        // "3#1" gives E then C; tapping the second tile opens C's store page.
        start("3#1", "0", "1");
        activity.findViewById(R.id.cardOther).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("E", name(dialog, R.id.tvName));
        assertEquals("C", name(dialog, R.id.tvName2));
        dialog.findViewById(R.id.itemTwo).performClick();
        assertEquals("market://details?id=com.example.C", storePageOpened());
        start("0", "0", "1");
        activity.findViewById(R.id.cardOther).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // When nothing is pinned, the two tiles still show different apps.
        assertNotEquals(name(dialog, R.id.tvName), name(dialog, R.id.tvName2));
        // Cutting the list down to its first entry must still open a dialog.
        activity.list.subList(1, activity.list.size()).clear();
        activity.findViewById(R.id.cardOther).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstRunFlagIsReadBackOnCreate() throws Exception {
        start("0", "0", "1");
        assertTrue(activity.isFirstTime);
        // The saved flag lives in shared preferences, so a newly created activity reads it back as
        // false.
        activity.firstTimeIsGone();
        assertFalse(Robolectric.buildActivity(MainActivity.class).create().get().isFirstTime);
    }
}
