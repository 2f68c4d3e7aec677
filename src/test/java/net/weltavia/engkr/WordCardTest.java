/*
 * UI tests of the word card screen MainActivity2_, followed by a few direct checks of the
 * navigator under it. Before each test, the database singletons are closed, a new database is
 * migrated, and PreferenceStore's static moreButtonClicked field is cleared, so the share prompt's
 * state starts over. Card updates happen later than the clicks, so helpers wait: clickAndRedraw
 * clears the progress text and waits for new text, and dialog and alert wait for the fragment or a
 * matching title. row lays out a list so that its row views exist. After each test, apple is shown
 * again, because several tests hide it.
 */
package net.weltavia.engkr;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static net.weltavia.engkr.common.MainActivity2Test.start;
import static net.weltavia.engkr.common.MainActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import alib.word.db.DeleteDatabase;
import alib.word.db.PreferenceStore;
import alib.word.model.Category;
import net.weltavia.engkr.common.MainActivity2_;

@RunWith(RobolectricTestRunner.class)
public class WordCardTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Each test gets its own word database, migrated as the start does, and the share prompt not
     * yet seen.
     */
    @Before
    public void freshDatabaseAndPrompt() throws Exception {
        new EngKrWordDbTest().closeDatabases();
        // the navigator tests read the database as the start leaves it: copied, then migrated
        new EngKrWordDb(app, false, null).alterColumnDeleteFlag();
        Field clicked = PreferenceStore.class.getDeclaredField("moreButtonClicked");
        clicked.setAccessible(true);
        // Clearing the static field keeps an earlier test's value from deciding whether the share
        // prompt appears.
        clicked.set(null, null);
    }

    /** The next test class may reuse this database: the known word is shown again. */
    @After
    public void showTheKnownWordAgain() {
        // Flag 1 shows item 102 (apple) again; tests that hide it set 0.
        new EngKrWordDb(app, false, null).updateDeleteFlag(102, 1);
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener is attached, so this also checks
        // that the control is wired.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Clicks a control and waits until the card is drawn again. */
    private static void clickAndRedraw(Activity activity, int id) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.progress_text)).setText("");
        // The text was cleared first, so the wait cannot pass on the old card's progress.
        click(activity, id);
        await(() -> text(activity, R.id.progress_text).length() > 0);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View row(ListView list, int position) {
        // ListView creates row views only during layout. The 4000px height fits all rows without
        // scrolling, so child index equals adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    private static AlertDialog alert(String title) throws InterruptedException {
        // Matching the title keeps an older alert from satisfying the wait.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the category dialog, checks just the given categories and presses OK. */
    private static DialogFragment chooseCategories(MainActivity2_ activity, Integer... ids) throws InterruptedException {
        click(activity, R.id.category_button);
        DialogFragment dialog = dialog(activity, "CategoryDialogFragment");
        ListView list = dialog.requireView().findViewById(android.R.id.list);
        Set<Integer> wanted = new HashSet<>(Arrays.asList(ids));
        // Rows are clicked only where the checkbox differs from the wanted set. Passing no ids
        // unchecks every row.
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            boolean checked = ((android.widget.Checkable) row.findViewById(android.R.id.checkbox)).isChecked();
            if (checked != wanted.contains(((Category) list.getItemAtPosition(i)).id)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        dialog.requireView().findViewById(alib.word.R.id.dialog_button_ok).performClick();
        return dialog;
    }

    @Test
    public void nextAndPrevStepThroughTheWordsAndTheCardIsKept() throws Exception {
        MainActivity2_ activity = start();
        assertEquals("water", text(activity, R.id.wd_word_text));
        assertTrue(shown(activity, R.id.datetime) && text(activity, R.id.datetime).length() > 0);
        click(activity, R.id.prev_button);
        // Previous on the first card opens an info alert instead of moving.
        alert(app.getString(R.string.dialog_title_info_first));

        for (String word : new String[] {"apple", "friend", "book"}) {
            clickAndRedraw(activity, R.id.next_button);
            assertEquals(word, text(activity, R.id.wd_word_text));
        }
        // Progress counts from 1: the fourth of 4 words.
        assertEquals("4/4", text(activity, R.id.progress_text));
        click(activity, R.id.next_button);
        alert(app.getString(R.string.dialog_title_info_last));

        clickAndRedraw(activity, R.id.prev_button);
        assertEquals("friend", text(activity, R.id.wd_word_text));
        assertEquals("3/4", text(activity, R.id.progress_text));
        // Waits until friend (id 103) is saved as the current item, so the next start resumes
        // there.
        await(() -> PreferenceStore.getCurrentCategoryItem(app).item_id == 103);
        assertEquals("friend", text(start(), R.id.wd_word_text));
    }

    @Test
    public void recreatedScreenShowsOneCardTheOneThatWasShown() throws Exception {
        ActivityController<MainActivity2_> controller = Robolectric.buildActivity(MainActivity2_.class).setup();
        await(() -> text(controller.get(), R.id.wd_word_text).length() > 0);
        clickAndRedraw(controller.get(), R.id.next_button);
        controller.recreate();
        MainActivity2_ activity = controller.get();
        await(() -> "apple".equals(text(activity, R.id.wd_word_text)));
        // After recreating, the container holds exactly one card fragment, not one from before and
        // one from after.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        clickAndRedraw(activity, R.id.next_button);
        assertEquals("friend", text(activity, R.id.wd_word_text));
    }

    @Test
    public void alphabeticalOrderWalksTheWordsByName() throws Exception {
        pref.edit().putBoolean("setting_is_word_position_abc", true).commit();
        MainActivity2_ activity = start();
        assertEquals("apple", text(activity, R.id.wd_word_text));
        assertEquals("1/4", text(activity, R.id.progress_text));
        clickAndRedraw(activity, R.id.next_button);
        assertEquals("book", text(activity, R.id.wd_word_text));
        assertEquals("2/4", text(activity, R.id.progress_text));
    }

    @Test
    public void randomModeReachesEveryWord() throws Exception {
        pref.edit().putString("setting_onscreen_show_order", "random").commit();
        MainActivity2_ activity = start();
        assertEquals(app.getString(R.string.random), text(activity, R.id.next_button_text));
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            // Alternates next and previous 40 times; in random mode both draw a word, so all four
            // should be seen.
            clickAndRedraw(activity, i % 2 == 0 ? R.id.next_button : R.id.prev_button);
            seen.add(text(activity, R.id.wd_word_text));
        }
        assertEquals(new HashSet<>(Arrays.asList("water", "apple", "friend", "book")), seen);
    }

    @Test
    public void knownWordIsSkipped() throws Exception {
        // As "know" in the card's bookmark menu does it.
        DeleteDatabase known = DeleteDatabase.getInstance(app);
        known.addItem(known.getFavoriteFolderId(), "apple", "사과", 102);
        // Hides apple the way the card's know action does, so next from water goes to friend.
        new EngKrWordDb(app, false, null).updateDeleteFlag(102, 0);
        MainActivity2_ activity = start();
        clickAndRedraw(activity, R.id.next_button);
        assertEquals("friend", text(activity, R.id.wd_word_text));
    }

    @Test
    public void moreShowsTheDetailsAndCollapseFoldsThem() throws Exception {
        // Marks more as already clicked, so the share prompt does not intercept the press.
        PreferenceStore.getPreferences(app).edit().putBoolean("is_more_button_clicked", true).commit();
        pref.edit().putString("setting_word_example_count", "0").commit();
        MainActivity2_ activity = start();
        assertFalse(shown(activity, R.id.wd_example_container));
        assertFalse(shown(activity, R.id.wd_content_text));

        click(activity, R.id.wd_more_button);
        assertTrue(shown(activity, R.id.wd_example_container));
        assertTrue(shown(activity, R.id.wd_grammer_container));
        assertTrue(shown(activity, R.id.wd_collapse_button));
        assertFalse(shown(activity, R.id.wd_more_button));
        assertEquals("마시거나 씻는 데 쓰는 투명한 액체", text(activity, R.id.wd_content_text));

        clickAndRedraw(activity, R.id.wd_collapse_button);
        assertFalse(shown(activity, R.id.wd_example_container));
        assertTrue(shown(activity, R.id.wd_more_button));
    }

    @Test
    public void toeicItemRevealsTheAnswerAndTheExplanation() throws Exception {
        PreferenceStore.getPreferences(app).edit().putBoolean("is_more_button_clicked", true).commit();
        MainActivity2_ activity = start();
        chooseCategories(activity, 136);
        await(() -> "토익 문제".equals(text(activity, R.id.category_text)));
        assertEquals("The meeting was ____ until Friday.", text(activity, R.id.wd_question_text));
        // On a TOEIC question the more button reveals the answer instead of word details.
        assertEquals(app.getString(R.string.more_button_show_answer_text), text(activity, R.id.wd_more_button_text));
        assertFalse(shown(activity, R.id.wd_explanation_container));

        click(activity, R.id.wd_more_button);
        assertTrue(text(activity, R.id.wd_choice_text).contains("(B) postponed   <= 정답"));
        assertTrue(shown(activity, R.id.wd_explanation_container));
        assertTrue(text(activity, R.id.wd_explanation_text).startsWith("수동태"));

        // With explanations always on, the next question shows its explanation at once.
        pref.edit().putBoolean("setting_is_show_toeic_explanation", true).commit();
        clickAndRedraw(activity, R.id.next_button);
        assertTrue(text(activity, R.id.wd_explanation_text).startsWith("마감 기한"));
        assertTrue(shown(activity, R.id.wd_explanation_container));
        assertFalse(shown(activity, R.id.wd_bottom_action_container));
    }

    @Test
    public void talkItemShowsItsExampleExplanationAndWords() throws Exception {
        MainActivity2_ activity = start();
        // Category 220 holds conversation items, which use the talk container instead of the word
        // one.
        chooseCategories(activity, 220);
        await(() -> "생활 회화".equals(text(activity, R.id.category_text)));
        assertTrue(shown(activity, R.id.wd_talk_item_container));
        assertFalse(shown(activity, R.id.wd_word_item_container));
        assertEquals("A: How are you?\nB: I'm fine, thanks.", text(activity, R.id.wd_talk_example_text));
        assertEquals("잘 지내세요?", text(activity, R.id.wd_talk_explanation_text));
        assertEquals("fine: 좋은, 괜찮은", text(activity, R.id.wd_talk_words_text));
    }

    @Test
    public void clockAndConciseDefinitionFollowTheSettings() throws Exception {
        pref.edit().putBoolean("setting_is_show_datetime", false)
                .putBoolean("setting_is_show_concise_definition", false).commit();
        MainActivity2_ activity = start();
        assertFalse(shown(activity, R.id.datetime));
        assertFalse(shown(activity, R.id.wd_concise_container));
    }

    @Test
    public void categoryChoiceIsSavedAndTheCardShowsIt() throws Exception {
        MainActivity2_ activity = start();
        // An empty choice is refused with a toast, and the dialog stays open until cancel is
        // pressed.
        DialogFragment refused = chooseCategories(activity);
        assertEquals(app.getString(R.string.select_one_more_category), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isAdded());
        refused.requireView().findViewById(alib.word.R.id.dialog_button_cancel).performClick();
        await(() -> !refused.isAdded());

        chooseCategories(activity, 136, 200);
        await(() -> "토익 문제".equals(text(activity, R.id.category_text)));
        // 1/2 is the position within the shown TOEIC category, which has two questions, not within
        // the whole selection.
        assertEquals("1/2", text(activity, R.id.progress_text));
        Set<Integer> saved = new HashSet<>();
        // The selection is saved in the background, so the check polls until both ids are stored.
        await(() -> {
            saved.clear();
            for (Category c : PreferenceStore.getSelectedCategories(app)) saved.add(c.id);
            return saved.equals(new HashSet<>(Arrays.asList(136, 200)));
        });
    }

    @Test
    public void wordListMarksTheCurrentWordAndChoosingOneShowsIt() throws Exception {
        MainActivity2_ activity = start();
        click(activity, R.id.wd_wordlist_button);
        DialogFragment dialog = dialog(activity, "WordListDialogFragment");
        TextView title = dialog.requireView().findViewById(alib.word.R.id.dialog_title);
        await(() -> title.getText().toString().equals(app.getString(R.string.dialog_title_wordlist_format, 4)));
        ListView list = dialog.requireView().findViewById(android.R.id.list);
        View friend = row(list, 2);
        // The reading mark is visible on row 0, water, the current card, and invisible on the
        // other rows.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.wordlist_item_reading).getVisibility());
        assertEquals("기초 단어 (1 / 4)", ((TextView) row(list, 0).findViewById(R.id.wordlist_item_category)).getText().toString());
        assertEquals(View.INVISIBLE, friend.findViewById(R.id.wordlist_item_reading).getVisibility());
        assertEquals("friend", ((TextView) friend.findViewById(R.id.wordlist_item_word)).getText().toString());

        // Choosing a row shows that word on the card and closes the dialog.
        list.performItemClick(friend, 2, list.getItemIdAtPosition(2));
        await(() -> "friend".equals(text(activity, R.id.wd_word_text)));
        assertEquals("3/4", text(activity, R.id.progress_text));
        await(() -> !dialog.isAdded());
    }

    @Test
    public void pausedWordListLetsGoOfTheCursorItCloses() throws Exception {
        ActivityController<MainActivity2_> controller = Robolectric.buildActivity(MainActivity2_.class).setup();
        MainActivity2_ activity = controller.get();
        await(() -> text(activity, R.id.wd_word_text).length() > 0);
        click(activity, R.id.wd_wordlist_button);
        ListView list = dialog(activity, "WordListDialogFragment").requireView().findViewById(android.R.id.list);
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        await(() -> adapter.getCursor() != null);
        Cursor cursor = adapter.getCursor();
        // Pausing must detach the cursor from the adapter and close it.
        controller.pause();
        assertNull(adapter.getCursor());
        assertTrue(cursor.isClosed());
    }

    @Test
    public void firstMoreAsksOnceToShareTheApp() throws Exception {
        ResolveInfo kakao = new ResolveInfo();
        kakao.activityInfo = new ActivityInfo();
        kakao.activityInfo.packageName = "com.kakao.talk";
        kakao.activityInfo.name = "com.kakao.talk.Share";
        // Registers one app that handles plain-text ACTION_SEND, so the share intent can be aimed
        // at its package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), kakao);
        MainActivity2_ activity = start();

        click(activity, R.id.wd_more_button);
        AlertDialog prompt = alert(app.getString(R.string.show_more_button_recommendation_title));
        // The first press only asks; the card stays collapsed.
        assertTrue(shown(activity, R.id.wd_more_button));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.kakao.talk", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("잠금화면에서 매일 영단어를 외워요. 함께 공부해요!"));
        assertTrue(PreferenceStore.getPreferences(app).getBoolean("is_more_button_clicked", false));

        click(activity, R.id.wd_more_button);
        assertTrue(shown(activity, R.id.wd_collapse_button));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exampleGuideAfterThreeLaunchesSetsTheExampleCount() throws Exception {
        // With the launch count preset to 4, the example guide appears at this start.
        pref.edit().putInt("word_fragment_launch_count", 4).commit();
        MainActivity2_ activity = start();
        await(() -> shown(activity, R.id.wd_example_guide_container));
        click(activity, R.id.wd_example_guide_button);
        alert(app.getString(R.string.show_example_guide_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !shown(activity, R.id.wd_example_guide_container));
        // Accepting the guide stores an example count of "1" as the setting's string value.
        assertEquals("1", pref.getString("setting_word_example_count", null));
    }

    // The navigator's rules under the card (ends, known words and abc order: EngKrWordDbTest).

    @Test
    public void randomPicksReachEveryVisibleItemOfTheSelection() {
        EngKrWordDb db = new EngKrWordDb(app, false, null);
        db.updateDeleteFlag(102, 0);
        Set<String> seen = new HashSet<>();
        // 60 random picks with apple hidden must reach each of the 3 visible words and never
        // apple.
        for (int i = 0; i < 60; i++) {
            seen.add(db.moveToRandomItem().getCurrentItem().item.key);
        }
        assertEquals(new HashSet<>(Arrays.asList("water", "friend", "book")), seen);
    }

    @Test
    public void selectedCategoriesGiveTheirMaskAndAreSaved() {
        EngKrWordDb db = new EngKrWordDb(app, false, null);
        // By default only category 135 is selected, and its mask is 2.
        assertEquals(2, db.getSelectedCategoriesMask());
        db.selectCategories(new HashSet<>(Arrays.asList(db.findCategory(136), db.findCategory(220))));
        // Category 136 gives mask 16 and 220 gives mask 32; the selection's mask ORs them.
        assertEquals(16 | 32, db.getSelectedCategoriesMask());
        db.saveSelectedCategories();
        EngKrWordDb reopened = new EngKrWordDb(app, false, null);
        assertEquals(16 | 32, reopened.getSelectedCategoriesMask());
        // A reopened navigator reads the saved selection and starts at the first TOEIC question.
        assertEquals("토익①-01", reopened.getCurrentItem().item.key);
    }
}
