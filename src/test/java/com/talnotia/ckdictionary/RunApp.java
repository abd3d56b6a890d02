/*
 * Launches MainActivity under Robolectric, with a StandInServer as the JVM proxy, and waits for
 * the word list to load. It then prints the title, the row count, each row with its index, and the
 * title and message of any alert dialog still showing. The output shows what a user would see on
 * the first screen.
 */
package com.talnotia.ckdictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The app's start, not a test: mvn -q test -Dtest=RunApp starts the stand-in server, launches
 * MainActivity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Proxy settings must be in place before the activity is built. The server isn't closed,
        // and its daemon thread ends with the JVM.
        new StandInServer(new File("stubs/glossary.txt"), new File("stubs/apps/apps.json")).useAsProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_item);
        // Reuses the test helper so that background loading can post to the main looper.
        MainActivityTest.waitFor(() -> list.getCount() > 1);
        System.out.println("== " + activity.getTitle() + ": " + list.getCount() + " rows");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(i + "  " + list.getItemAtPosition(i));
        }
        // This is null when no alert dialog was ever created. isShowing skips one that was already
        // dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
