/*
 * Drives MainActivity end to end under Robolectric. Before each test, start makes a StandInServer
 * from the glossary and apps files the JVM proxy, builds the activity, and waits until words fill
 * the list. The helpers type, tap and text wrap the search box, list clicks and detail fields.
 * waitFor pumps the main looper so that background queries and fetches can post their results. The
 * tests cover list order, search and clearing, detail pages, the online row, clipboard copies,
 * speech with its voice-data check, and the third page.
 */
package com.talnotia.ckdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    StandInServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ListView list;
    EditText search;

    /** Runs the main looper, letting background tasks post back, until done or 20 s pass. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time because the worker threads run in real time. Each pass
        // advances the looper 50 ms and runs what is due, and the real 20 ms sleep gives those
        // threads time to work.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // A condition that never comes true fails the test with "timed out" instead of hanging
            // it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void start() throws Exception {
        server = new StandInServer(new File("stubs/glossary.txt"), new File("stubs/apps/apps.json"));
        // This must come before the activity is built, so that its first network calls already
        // reach the server.
        server.useAsProxy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.list_item);
        search = activity.findViewById(R.id.etSearch);
        // Row 0 is the online-search row, so a count above one means words have arrived.
        waitFor(() -> list.getCount() > 1);
    }

    @After
    public void stop() throws IOException {
        // Closing frees the port, but the proxy properties stay set until the next test's server
        // overwrites them.
        server.close();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void type(String text, int rows) {
        search.setText(text);
        // The list reloads asynchronously after each edit, so the wait is on the row count. That
        // count includes the online row.
        waitFor(() -> list.getCount() == rows);
    }

    void tap(int position) {
        list.performItemClick(null, position, 0);
    }

    @Test
    public void wordListShowsOnlineRowThenWordsInOrder() {
        assertEquals("Search [Online]", list.getItemAtPosition(0));
        assertEquals("中国", list.getItemAtPosition(1));
        assertEquals("中文", list.getItemAtPosition(2));
        // 42 rows: the online row plus 41 words.
        assertEquals(42, list.getCount());
    }

    @Test
    public void searchListsWordsOfTheFirstCharacterAndScrollsToTheText() {
        // Four rows: the online row and three words for 好.
        type("好", 4);
        assertEquals("好吃", list.getItemAtPosition(2));
        assertEquals(1, list.getSelectedItemPosition());
        // No wait is needed here: the count stays 4 because the first character is unchanged, and
        // only the selection moves, from row 1 to row 3, the row for 好看.
        search.setText("好看");
        assertEquals(4, list.getCount());
        assertEquals(3, list.getSelectedItemPosition());
    }

    @Test
    public void clearEmptiesTheBoxAndReloadsTheList() {
        type("好", 4);
        activity.findViewById(R.id.ivClear).performClick();
        // Clearing brings back the full 42-row list.
        waitFor(() -> list.getCount() == 42);
        assertEquals("", search.getText().toString());
        assertEquals("中国", list.getItemAtPosition(1));
    }

    @Test
    public void leavingTheScreenWhileAQueryRunsIsSafe() throws InterruptedException {
        search.setText("好");
        // The activity is destroyed while the query for 好 may still be running.
        controller.pause().stop().destroy();
        CountDownLatch queried = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order. Once this latch task has run,
        // any AsyncTask queued before it on that executor has finished. Idling then delivers its
        // posted result to the destroyed activity, and the test passes if nothing throws.
        AsyncTask.SERIAL_EXECUTOR.execute(queried::countDown);
        queried.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingWordsShowsTheirDetailPage() {
        tap(3);
        assertEquals(1, activity.pager.getCurrentItem());
        // The detail page shows the word, two spaces, and then the pinyin in brackets.
        assertEquals("书  [shū]", text(R.id.txtFirst));
        assertEquals("សៀវភៅ", text(R.id.txtSecond));
        tap(4); // the second tap shows the interstitial, which never loaded here
        assertEquals("人  [rén]", text(R.id.txtFirst));
        assertEquals("មនុស្ស", text(R.id.txtSecond));
        // After recreate the pager reuses its restored fragments. Tapping again checks that the
        // detail goes to the restored SecondFragment that is on screen.
        activity = controller.recreate().get();
        list = activity.findViewById(R.id.list_item);
        waitFor(() -> list.getCount() > 1);
        tap(3);
        assertEquals("书  [shū]", text(R.id.txtFirst));
    }

    @Test
    public void onlineRowCarriesTheCurrentTextEvenWithNoMatch() {
        type("x", 1);
        // 'xy' is set without waiting, yet tapping row 0 carries the box's current text rather
        // than the text of the last finished query.
        search.setText("xy");
        tap(0);
        assertEquals("xy", text(R.id.txtFirst));
        // The second field holds this fixed text until a fetch answers.
        assertEquals("កំពុងបកប្រែ សូមមេត្តារង់ចាំ", text(R.id.txtSecond));
    }

    String translate(String text) {
        search.setText(text);
        tap(0);
        // Waits until the second field no longer holds the text the online row put there first.
        waitFor(() -> !text(R.id.txtSecond).equals("កំពុងបកប្រែ សូមមេត្តារង់ចាំ"));
        return text(R.id.txtSecond);
    }

    @Test
    public void onlineRowShowsTheFetchedTranslationAndSpeaksIt() {
        // The fetched phonetic part is shown in brackets before the translation.
        assertEquals("[ nǐ hǎo ] សួស្តី", translate("你好"));
        assertEquals("你好", text(R.id.txtFirst));
        assertSpoken(R.id.bSecond, new Locale("km", "KH"), "សួស្តី");
    }

    @Test
    public void onlineRowShowsNoTranslationForAnUnknownTextOrAFailedFetch() throws IOException {
        assertEquals("", translate("qwerty"));
        // An unknown text and a closed server both end with an empty second field instead of
        // staying on the waiting text.
        server.close();
        assertEquals("", translate("你好"));
    }

    @Test
    public void cardsCopyTheirFieldsToTheClipboard() {
        tap(3);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.findViewById(R.id.cardFirst).performClick();
        // Each card copies under its own clip label. The first copies the bare word, and the
        // second the pinyin without brackets.
        assertEquals("khmer", clipboard.getPrimaryClip().getDescription().getLabel());
        assertEquals("书", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("បានចម្លងទុក", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cardSecond).performClick();
        assertEquals("chinese", clipboard.getPrimaryClip().getDescription().getLabel());
        assertEquals("shū", clipboard.getPrimaryClip().getItemAt(0).getText());
        activity.findViewById(R.id.cardThird).performClick();
        assertEquals("english", clipboard.getPrimaryClip().getDescription().getLabel());
    }

    /** Clicks a speaker button and answers its voice-data check with the given result. */
    Intent checkVoiceData(int button, int result) {
        // A speaker click first starts the voice-data check for a result. receiveResult feeds the
        // chosen code back to the activity, and the next plain activity start, if any, is
        // returned.
        activity.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent check = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadow.receiveResult(check, result, new Intent());
        return shadow.getNextStartedActivity();
    }

    void assertSpoken(int button, Locale locale, String text) {
        checkVoiceData(button, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init listener is called by hand with SUCCESS. The language and the spoken text are
        // checked only after that call.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(locale, tts.getCurrentLanguage());
        assertEquals(text, tts.getLastSpokenText());
    }

    @Test
    public void speakerButtonsSpeakTheirFieldAfterThePassedCheck() {
        tap(3);
        assertSpoken(R.id.bFirst, new Locale("zh", "CN"), "书");
        assertSpoken(R.id.bSecond, new Locale("km", "KH"), "សៀវភៅ");
        assertSpoken(R.id.bThird, new Locale("en", "US"), "សៀវភៅ");
    }

    @Test
    public void failedVoiceCheckAsksToInstallVoiceData() {
        Intent install = checkVoiceData(R.id.bFirst, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
        // A failed check leads to an install-voice-data request.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());
    }

    @Test
    public void thirdPageIsShownFromTheMainScreen() {
        // The offscreen limit keeps all three pages created. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page is resumed once the looper
        // idles.
        activity.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pages[2].isResumed());
        assertTrue(activity.pages[2].getView().isShown());
    }
}
