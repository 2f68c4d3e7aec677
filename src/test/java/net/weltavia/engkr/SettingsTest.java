/*
 * Runs the settings flow the way a user would: the card's setting button starts SettingActivity,
 * rows are tapped and list entries picked, and back brings the card back to check. back also
 * checks what the card does on return: it finishes, starts MainActivity2_ again and kills the
 * process; a freshly started card is then returned. Other tests open the word and TOEIC font
 * screens from the settings screen, and check that a theme reaches the card, the bookmark screen
 * and the known-word screen. Database singletons are closed before each test so that earlier
 * screens' helpers do not carry over.
 */
package net.weltavia.engkr;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static net.weltavia.engkr.common.MainActivity2Test.start;
import static net.weltavia.engkr.common.MainActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.function.Predicate;

import alib.word.CategoryDialogFragment;
import alib.word.model.Category;
import lib.page.core._old.widget.DeepScrollView;
import lib.page.core.util.ThemeUtils;
import net.weltavia.engkr.common.BookmarkActivity;
import net.weltavia.engkr.common.DeleteActivity;
import net.weltavia.engkr.common.MainActivity2_;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Earlier tests' screens may leave the database singletons open on their own data dirs. */
    @Before
    public void freshDatabases() throws Exception {
        // Reuses the cleanup of EngKrWordDbTest by creating an instance of it, since that method
        // uses no state of its own.
        new EngKrWordDbTest().closeDatabases();
    }

    /** Taps the first row whose item matches, as a user would. */
    static void tap(ListView list, Predicate<Object> which) {
        // Only the first matching row is tapped; if nothing matches, the method just idles the
        // looper.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) {
                View row = list.getAdapter().getView(i, null, list);
                // performClick returns false when the row has no click listener of its own. The
                // list's item click then takes over, which is how preference rows respond. Both
                // position and id are set to i.
                if (!row.performClick()) {
                    list.performItemClick(row, i, i);
                }
                break;
            }
        }
        // Runs the work posted to the main looper, such as showing a dialog or applying a changed
        // preference.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(PreferenceActivity screen, String key) {
        // Rows are matched by identity against the Preference object with this key.
        tap(screen.getListView(), item -> item == screen.findPreference(key));
    }

    /** Opens a list preference and picks the entry with this value. */
    static void pick(PreferenceActivity screen, String key, String value) {
        tap(screen, key);
        // This is the index in the entry values; it is -1 if the value is not among them.
        int index = ((ListPreference) screen.findPreference(key)).findIndexOfValue(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        // Gives the dialog's dismissal and the change handlers a simulated second to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the card's setting button; returns the settings screen started for request 10. */
    static SettingActivity openSettings(Activity card) {
        card.findViewById(R.id.setting_button).performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // SettingActivity itself from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        return Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
    }

    /** Opens a font-size screen from its entry on the settings screen. */
    static <T extends Activity> T openFromSettings(SettingActivity settings, String key, Class<T> type) {
        tap(settings, key);
        // getNextStartedActivity removes the intent it returns, so each opened screen is read only
        // once.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Back on the settings screen: the card finishes, starts itself again and ends the process; the fresh card is returned. */
    static MainActivity2_ back(Activity card, SettingActivity settings) throws Exception {
        settings.onBackPressed();
        // Delivers the settings screen's result to the card by hand, which the card would
        // otherwise receive from the system.
        shadowOf(card).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(card.isFinishing());
        assertEquals(MainActivity2_.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        return start();
    }

    static float size(Activity activity, int id) {
        // getTextSize is in pixels; dividing by scaledDensity gives sp, so results compare
        // directly with setting values such as 32.
        return ((TextView) activity.findViewById(id)).getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void mainSettingsChangeTheCardWhenTheUserReturns() throws Exception {
        MainActivity2_ card = start();
        assertEquals(View.VISIBLE, card.findViewById(R.id.datetime).getVisibility());
        SettingActivity settings = openSettings(card);
        pick(settings, "setting_onscreen_show_order", "random");
        tap(settings, "setting_is_show_datetime");
        tap(settings, "setting_is_show_concise_definition");
        tap(settings, "setting_is_show_toeic_explanation");
        pick(settings, "setting_word_example_count", "0");
        pick(settings, "setting_voice_type", "ask");
        tap(settings, "setting_onscreen_timeout_minute_15");
        card = back(card, settings);

        assertEquals(card.getString(R.string.random), text(card, R.id.next_button_text));
        assertEquals(View.GONE, card.findViewById(R.id.datetime).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.wd_concise_container).getVisibility());
        assertEquals(card.getString(R.string.show_concise_definition), text(card, R.id.wd_more_button_text));
        assertEquals(View.GONE, card.findViewById(R.id.wd_example_container).getVisibility());
        // With the voice type set to ask, the voice button opens a dialog instead of speaking at
        // once.
        card.findViewById(R.id.voice_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // a TOEIC card shows its explanation at once
        card.findViewById(R.id.category_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CategoryDialogFragment categories = null;
        // The dialog is found among the card's fragments; if several match, the last one is kept.
        for (Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryDialogFragment) categories = (CategoryDialogFragment) f;
        }
        ListView list = categories.getView().findViewById(android.R.id.list);
        // Tapping 136 checks the TOEIC questions, and tapping 135 unchecks the default word
        // category, so only TOEIC remains.
        tap(list, item -> ((Category) item).id == 136);
        tap(list, item -> ((Category) item).id == 135);
        categories.getView().findViewById(alib.word.R.id.dialog_button_ok).performClick();
        // An effectively final copy, so the lambda can use the card.
        MainActivity2_ toeicCard = card;
        await(() -> toeicCard.findViewById(R.id.wd_toeic_item_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.wd_explanation_container).getVisibility());
        // the lock-screen card keeps itself for the chosen 15 minutes
        long now = System.currentTimeMillis();
        // A separate card is built and then paused and stopped; the stop saves the time the
        // lock-screen card expires.
        Robolectric.buildActivity(MainActivity2_.class).setup().pause().stop();
        long expire = PreferenceManager.getDefaultSharedPreferences(card).getLong("setting_onscreen_expire_time_stamp", 0);
        // The window of 15 to 16 minutes allows for the time that passes between reading now and
        // the stop.
        assertTrue(expire >= now + 15 * 60000L && expire < now + 16 * 60000L);
    }

    @Test
    public void wordFontSizesChangeThePreviewAndTheCardAndRestoreTheDefaults() throws Exception {
        MainActivity2_ card = start();
        SettingActivity settings = openSettings(card);
        SettingWordActivity word = openFromSettings(settings, "setting_word_font", SettingWordActivity.class);
        assertEquals(32f, size(word, R.id.wd_word_text), 0.1f);
        pick(word, "setting_word_word_font_size", "40");
        assertEquals(40f, size(word, R.id.wd_word_text), 0.1f);
        tap(word, "setting_word_restore_setting");
        assertEquals(32f, size(word, R.id.wd_word_text), 0.1f);
        // the preview scrolls down to the text being changed
        pick(word, "setting_word_content_font_size", "28");
        assertEquals(28f, size(word, R.id.wd_content_text), 0.1f);
        DeepScrollView scroll = word.findViewById(R.id.wd_scroll);
        scroll.computeScroll(); // the frame that draws the smooth scroll
        assertTrue(scroll.getScrollY() > 0);
        // close finishes with no result; back reports RESULT_OK
        word.findViewById(android.R.id.closeButton).performClick();
        assertTrue(word.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(word).getResultCode());

        // 28 was picked after the restore, so it is the value the restarted card shows.
        card = back(card, settings);
        assertEquals(28f, size(card, R.id.wd_content_text), 0.1f);
    }

    @Test
    public void toeicFontSizesChangeThePreviewAndTheCardAndRestoreTheDefaults() throws Exception {
        MainActivity2_ card = start();
        SettingActivity settings = openSettings(card);
        SettingToeicActivity toeic = openFromSettings(settings, "setting_toeic_font", SettingToeicActivity.class);
        pick(toeic, "setting_toeic_question_font_size", "28");
        assertEquals(28f, size(toeic, R.id.wd_question_text), 0.1f);
        tap(toeic, "setting_toeic_restore_setting");
        // 18sp is the default size of the question text.
        assertEquals(18f, size(toeic, R.id.wd_question_text), 0.1f);
        pick(toeic, "setting_toeic_choice_font_size", "24");
        toeic.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(toeic).getResultCode());

        card = back(card, settings);
        assertEquals(24f, size(card, R.id.wd_choice_text), 0.1f);
    }

    @Test
    public void aThemeColoursTheCardAndTheBookmarkAndKnownScreens() throws Exception {
        MainActivity2_ card = start();
        SettingActivity settings = openSettings(card);
        pick(settings, "setting_main_theme", "AppTheme.Night");
        card = back(card, settings);
        assertEquals(card.getColor(R.color.night_text), ((TextView) card.findViewById(R.id.wd_word_text)).getCurrentTextColor());
        assertEquals(card.getColor(R.color.night_button), ((TextView) card.findViewById(R.id.next_button_text)).getCurrentTextColor());

        // Started without extras, the bookmark screen follows the saved Night theme.
        Activity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        assertEquals(card.getColor(R.color.night_button), ThemeUtils.resolveThemeAttr(bookmarks, R.attr.ref_light_button_text_default_color));
        // The theme_name extra takes priority over the saved theme, so the known-word screen uses
        // Mint.
        Activity known = Robolectric.buildActivity(DeleteActivity.class,
                new Intent().putExtra("theme_name", "AppTheme.Mint")).setup().get();
        assertEquals(card.getColor(R.color.mint_button), ThemeUtils.resolveThemeAttr(known, R.attr.ref_light_button_text_default_color));
    }
}
