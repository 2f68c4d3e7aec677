/*
 * Robolectric tests of word pronunciation. With the web voice preference on, a speak button starts
 * a MediaPlayer on a dictionary voice URL whose type parameter picks the accent, type=2 for US and
 * type=1 for UK, taken either from the voice type preference or from an accent dialog. With it
 * off, the device TextToSpeech engine speaks once a data-check round trip has passed.
 * ShadowMediaPlayer's create listener collects every player into players, and play waits for one
 * to reach STARTED and reads its data source. A before-each hook closes database singletons left
 * by earlier tests, and settings commits the two preferences a scenario needs before its card is
 * started.
 */
package alib.word.activity;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static net.weltavia.engkr.common.MainActivity2Test.start;
import static net.weltavia.engkr.common.MainActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import net.weltavia.engkr.EngKrWordDbTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import alib.word.event.EventBusProvider;
import alib.word.event.PlayRemoteEvent;
import alib.word.event.TtsEvent;
import net.weltavia.engkr.R;
import net.weltavia.engkr.common.BookmarkActivity;
import net.weltavia.engkr.common.DeleteActivity;
import net.weltavia.engkr.common.MainActivity2_;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /** Earlier tests' screens may leave the database singletons open on their own data dirs. */
    @Before
    public void freshDatabases() throws Exception {
        new EngKrWordDbTest().closeDatabases();
    }

    /**
     * Expected sources for the card's word: type=1 is played for the eng setting or the second
     * dialog row, type=2 for usa or the first row.
     */
    private static final String UK = "https://dict.youdao.com/dictvoice?audio=water&type=1";
    private static final String US = "https://dict.youdao.com/dictvoice?audio=water&type=2";

    /** The talk card's example, "A: How are you?\nB: I'm fine, thanks.", as a query value. */
    private static final String TALK = "https://dict.youdao.com/dictvoice?audio=A%3A+How+are+you%3F%0AB%3A+I%27m+fine%2C+thanks.";

    /**
     * A copy-on-write list lets the await conditions stream over the players while new ones are
     * still being added, without a ConcurrentModificationException.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    /**
     * The accent key takes usa, eng or ask in these tests, next to the web-voice switch; commit
     * makes both visible to the card started next.
     */
    private void settings(String voiceType, boolean webTts) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("setting_voice_type", voiceType).putBoolean("setting_default_web_tts", webTts).commit();
    }

    /** Clicks the button, picks the accent when asked, and returns what the player that starts plays. */
    private DataSource play(FragmentActivity activity, View button, int choice) throws Exception {
        // Cleared first so that a player left over from an earlier click cannot satisfy the
        // STARTED check.
        players.clear();
        button.performClick();
        // A negative choice means the setting decides the accent and no dialog is expected;
        // otherwise the test waits for the ActionListDialogFragment and clicks the row at index
        // choice, 0 giving US and 1 giving UK as the assertions show.
        if (choice >= 0) {
            await(() -> activity.getSupportFragmentManager().findFragmentByTag("ActionListDialogFragment") != null);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionListDialogFragment");
            ListView list = dialog.getView().findViewById(android.R.id.list);
            list.performItemClick(list.getChildAt(choice), choice, choice);
        }
        await(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
        // If more than one player has started, the one created first is returned.
        return players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).findFirst().get().getDataSource();
    }

    /**
     * Each call starts a new card, so the card reads the voiceType just committed.
     */
    private DataSource playWord(String voiceType, int choice) throws Exception {
        settings(voiceType, true);
        MainActivity2_ activity = start();
        return play(activity, activity.findViewById(R.id.voice_button), choice);
    }

    private void listenToPlayers() {
        // Every data source gets media info of 1000 ms with no preparation delay, so prepare
        // succeeds and a played player can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void webVoicePlaysTheAccentsUrlFromTheSettingOrTheChoiceAndLogsAPlayerError() throws Exception {
        listenToPlayers();
        // usa and eng take the accent from the setting with no dialog; ask shows the dialog, where
        // choices 0 and 1 give the US and UK URLs.
        assertEquals(DataSource.toDataSource(US), playWord("usa", -1));
        assertEquals(DataSource.toDataSource(UK), playWord("eng", -1));
        assertEquals(DataSource.toDataSource(US), playWord("ask", 0));
        assertEquals(DataSource.toDataSource(UK), playWord("ask", 1));

        // an example line's speak button, after "more"
        MainActivity2_ card = start();
        // Once the container has more than two children, the test takes its third child, clicks
        // that row's first child as the speak button, and with choice 1 expects the example
        // sentence with type=1.
        card.findViewById(R.id.wd_more_button).performClick();
        await(() -> ((ViewGroup) card.findViewById(R.id.wd_example_container)).getChildCount() > 2);
        View speak = ((ViewGroup) ((ViewGroup) card.findViewById(R.id.wd_example_container)).getChildAt(2)).getChildAt(0);
        assertEquals(DataSource.toDataSource("https://dict.youdao.com/dictvoice?audio=I+drink+water+every+morning.&type=1"), play(card, speak, 1));

        // a talk card speaks its example, encoded, in either accent
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_store", 0).edit().clear().putString("selected_categories",
                "[{\"id\":220,\"mask\":32,\"title\":\"생활 회화\",\"abbreviation\":\"회화\",\"position\":5,\"item_count\":2}]").commit();
        // The store is reset to one selected category, id 220; for each accent a new card is
        // started, waits for its talk example and must play the URL-encoded example with that
        // accent's type appended.
        for (String accent : new String[]{"eng", "usa"}) {
            settings(accent, true);
            MainActivity2_ talk = Robolectric.buildActivity(MainActivity2_.class).setup().get();
            await(() -> text(talk, R.id.wd_talk_example_text).length() > 0);
            assertEquals(DataSource.toDataSource(TALK + (accent.equals("usa") ? "&type=2" : "&type=1")),
                    play(talk, talk.findViewById(R.id.wd_voice_tts_button), -1));
        }

        // the voice server can't be reached: the player's error ends in the code's log
        ShadowMediaPlayer.addException(DataSource.toDataSource(US), new IOException("voice server unreachable"));
        // Clearing the store drops the category again, and the loop left the accent at usa, so the
        // voice button plays the US URL, whose player fails with the registered IOException; its
        // message must show up in the log under PAGE_APP.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_store", 0).edit().clear().commit();
        start().findViewById(R.id.voice_button).performClick();
        await(() -> ShadowLog.getLogsForTag("PAGE_APP").stream().anyMatch(l -> "voice server unreachable".equals(l.msg)));
    }

    /** Answers the TTS data check that the activity asked for, and returns the engine it made. */
    private ShadowTextToSpeech passDataCheck(Activity activity, int requestCode) throws Exception {
        // The activity must have started ACTION_CHECK_TTS_DATA for result with the given request
        // code. Replying CHECK_VOICE_DATA_PASS lets it create the engine, and onInit with SUCCESS
        // completes that engine's start-up, after which the tests expect the requested text to
        // have been spoken.
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        assertEquals(requestCode, check.requestCode);
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // the device's engine finishes its start-up
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void deviceTtsSpeaksTheWordInTheSettingsAccent() throws Exception {
        // Both locales are made available, so the engine accepts either accent.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        settings("usa", false);
        Activity activity = start();
        activity.findViewById(R.id.voice_button).performClick();
        // The US setting's check arrives with request code 12, and the engine speaks the card's
        // word in Locale.US.
        ShadowTextToSpeech tts = passDataCheck(activity, 12);
        assertEquals("water", tts.getLastSpokenText());
        assertEquals(Locale.US, tts.getCurrentLanguage());
        // the next request speaks on the same engine, with no new data check
        activity.findViewById(R.id.voice_button).performClick();
        // A second click reuses the engine: no new check is started and both utterances are on the
        // same engine's spoken list.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("water", "water"), tts.getSpokenTextList());

        // After switching to eng, the next click starts a new check with request code 14, and the
        // new engine speaks in Locale.UK.
        settings("eng", false);
        activity.findViewById(R.id.voice_button).performClick();
        tts = passDataCheck(activity, 14);
        assertEquals("water", tts.getLastSpokenText());
        assertEquals(Locale.UK, tts.getCurrentLanguage());
    }

    @Test
    public void deviceTtsWithoutTheLanguageSaysSo() throws Exception {
        // No language availability is added here, so after the check nothing is spoken and the
        // tts_no_us toast appears instead.
        settings("usa", false);
        Activity activity = start();
        activity.findViewById(R.id.voice_button).performClick();
        assertNull(passDataCheck(activity, 12).getLastSpokenText());
        assertEquals(activity.getString(alib.word.R.string.tts_no_us), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceTtsSpeaksOnTheBookmarkAndKnownWordScreens() throws Exception {
        // Only US is made available; each screen is set up, gets a TtsEvent for apple in US on
        // EventBusProvider's bus, must start its own check with code 12 and speak the word, and is
        // paused before the next screen is built.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        for (Class<? extends Activity> screen : List.of(BookmarkActivity.class, DeleteActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            EventBusProvider.getBus().post(new TtsEvent("apple", TtsEvent.Accent.US));
            assertEquals("apple", passDataCheck(controller.get(), 12).getLastSpokenText());
            controller.pause();
        }
    }

    @Test
    public void aPostedRemotePlayEventReachesThePlayer() throws Exception {
        // The event carries the URL itself, and the test waits for a started player on exactly
        // that source; clearing after start drops any player the card made on its own.
        listenToPlayers();
        start();
        players.clear();
        EventBusProvider.getBus().post(new PlayRemoteEvent(UK));
        await(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                && p.getDataSource().equals(DataSource.toDataSource(UK))));
    }
}
