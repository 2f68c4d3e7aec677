/*
 * Drives the main card screen, the bookmarks screen and the known-words screen under Robolectric,
 * then checks what they store in bookmark.db and delete.db. Each test starts the card screen with
 * the shared start helper and picks entries in the card's bookmark menu through menu: entry 0
 * bookmarks the card, 1 marks it known, 2 opens the bookmarks screen and 3 opens the known-words
 * screen. The stored words are then read back through words, in position order. The before and
 * after hooks close and reset the process-wide database singletons so that each test works on its
 * own data dir.
 */
package net.weltavia.engkr.common;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static net.weltavia.engkr.common.MainActivity2Test.start;
import static net.weltavia.engkr.common.MainActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import net.weltavia.engkr.EngKrWordDbTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import alib.word.db.BookmarkDatabase;
import alib.word.db.DeleteDatabase;
import alib.word.model.Category;
import app.control.AppManager;
import net.weltavia.engkr.Application;
import net.weltavia.engkr.R;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /** Earlier tests' screens may leave the database singletons open on their own data dirs. */
    @Before
    public void freshDatabases() throws Exception {
        new EngKrWordDbTest().closeDatabases();
    }

    /**
     * Used for resource strings, database paths and the shadow that records which activities and
     * services were started.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    /**
     * The databases are process-wide singletons, and each test has its own data dir: the folder
     * databases start again, and the word database, kept, shows every word again.
     */
    @After
    public void resetDatabases() throws Exception {
        // The word database singleton is kept rather than dropped, so its per-word flag is written
        // back on every row of items here; execSQL writes even through the readable handle.
        AppManager.INSTANCE.getWordDb().getReadableDb().execSQL("UPDATE items SET delete_flag = 1");
        // Each helper keeps its singleton in private static fields named instance and refCount; if
        // either is renamed, getDeclaredField throws NoSuchFieldException and this hook fails.
        for (Class<?> helper : new Class<?>[]{BookmarkDatabase.class, DeleteDatabase.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clearing the instance makes the next lookup build a new helper on the next test's
            // data dir, and zeroing the count keeps open counts left by unclosed screens from
            // carrying over.
            instance.set(null, null);
            Field refCount = helper.getDeclaredField("refCount");
            refCount.setAccessible(true);
            refCount.set(null, 0);
        }
    }

    private static void idle() {
        // Runs every task due within one simulated second, enough for posted clicks and dialog
        // transactions; anything scheduled later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Removes a row as its click-remove does; the list's animation reposts itself each frame. */
    private static void remove(DragSortListView list, int position) {
        list.removeItem(position);
        // The loop is capped at 100 steps of 20 ms, two simulated seconds, so an animation that
        // keeps reposting cannot hang the test; it stops early once the main looper has nothing
        // queued.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Flushes whatever the finished animation posted, such as the database write for the
        // removed row.
        idle();
    }

    /** Opens the card's bookmark menu and picks an entry. */
    private static void menu(MainActivity2_ activity, int entry) {
        activity.findViewById(R.id.bookmark_button).performClick();
        // The dialog fragment's transaction only commits when the looper runs, so without this
        // idle findFragmentByTag would return null.
        idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionListDialogFragment");
        ListView list = menu.getView().findViewById(android.R.id.list);
        // A null view is passed; the position and the id are both the entry index.
        list.performItemClick(null, entry, entry);
        idle();
    }

    private static void next(Activity activity) throws InterruptedException {
        String word = text(activity, R.id.wd_word_text);
        activity.findViewById(R.id.next_button).performClick();
        // The next card loads asynchronously, so this waits for the word to change; await fails
        // the test if it stays the same.
        await(() -> !text(activity, R.id.wd_word_text).equals(word));
    }

    private <T extends Activity> T open(MainActivity2_ main, int entry, Class<T> type) {
        menu(main, entry);
        // Robolectric only records started activities, so the intent is checked against the
        // expected class and then built and set up by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The saved words by position, read on a connection of its own beside the app's. */
    private String words(String database) {
        StringBuilder words = new StringBuilder();
        // A read-only connection of its own sees what the app has committed; try-with-resources
        // closes both the cursor and the connection.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT word FROM item_bookmarks ORDER BY position", null)) {
            while (rows.moveToNext()) {
                words.append(rows.getString(0)).append(' ');
            }
        }
        // The trim drops the trailing space, so rows water, apple and friend give "water apple
        // friend" and an empty table gives "".
        return words.toString().trim();
    }

    private String bookmarks() {
        return words("bookmark.db");
    }

    private String known() {
        return words("delete.db");
    }

    /**
     * Bookmarks three cards in a row; as the later tests show, they are water, apple and friend,
     * stored in that order.
     */
    private MainActivity2_ bookmarkThree() throws InterruptedException {
        MainActivity2_ main = start();
        menu(main, 0);
        next(main);
        menu(main, 0);
        next(main);
        menu(main, 0);
        return main;
    }

    @Test
    public void bookmarkingSavesTheCardsWordOnce() throws Exception {
        MainActivity2_ main = start();
        menu(main, 0);
        assertEquals(app.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("water", bookmarks());

        // A second bookmark of the same card only changes the toast; the table still holds one
        // row.
        menu(main, 0);
        assertEquals(app.getString(R.string.bookmark_already), ShadowToast.getTextOfLatestToast());
        assertEquals("water", bookmarks());
    }

    @Test
    public void markingKnownMovesOnAndBrowsingSkipsTheWord() throws Exception {
        MainActivity2_ main = start();
        // Each known mark moves the card on, from water to apple, then to friend, then to book.
        menu(main, 1);
        await(() -> text(main, R.id.wd_word_text).equals("apple"));
        assertEquals("water", known());
        menu(main, 1);
        await(() -> text(main, R.id.wd_word_text).equals("friend"));
        menu(main, 1);
        await(() -> text(main, R.id.wd_word_text).equals("book"));

        // one word is left in the category: it may not go
        menu(main, 1);
        assertEquals(app.getString(R.string.not_allow_delete_more), ShadowToast.getTextOfLatestToast());
        assertEquals("water apple friend", known());
        // The other three words are marked known and skipped, so previous has nowhere else to go
        // and the card stays on book.
        main.findViewById(R.id.prev_button).performClick();
        idle();
        assertEquals("book", text(main, R.id.wd_word_text));
    }

    @Test
    public void aBookmarkedWordShownFromTheBookmarksMayNotBeMarkedKnown() throws Exception {
        MainActivity2_ main = start();
        menu(main, 0);
        main.findViewById(R.id.category_button).performClick();
        idle();
        DialogFragment categories = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CategoryDialogFragment");
        ListView list = categories.getView().findViewById(android.R.id.list);
        // Clicks each row whose title is one of the two, toggling those rows the way a tap would;
        // each click is given the row view built by the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String title = ((Category) list.getAdapter().getItem(i)).title;
            if (title.equals("즐겨찾기") || title.equals("기초 단어")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        categories.getView().findViewById(alib.word.R.id.dialog_button_ok).performClick();
        // Waits until the category label shows the bookmark category, whose only word is the one
        // bookmarked above.
        await(() -> text(main, R.id.category_text).equals("즐겨찾기"));
        assertEquals("water", text(main, R.id.wd_word_text));

        menu(main, 1);
        assertEquals(app.getString(R.string.not_allow_favorite_know), ShadowToast.getTextOfLatestToast());
        assertEquals("water", text(main, R.id.wd_word_text));
    }

    @Test
    public void bookmarksScreenReordersRemovesAndShowsEmpty() throws Exception {
        MainActivity2_ main = bookmarkThree();
        BookmarkActivity screen = open(main, 2, BookmarkActivity.class);
        DragSortListView list = screen.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());

        screen.findViewById(R.id.wd_edit_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wd_done_button).getVisibility());
        // Moves are checked at once, removals below are polled with await: water apple friend
        // becomes apple friend water after 0 to 2, then apple water friend after 2 to 1, then
        // water apple friend again after 1 to 0.
        list.moveItem(0, 2);
        assertEquals("apple friend water", bookmarks());
        list.moveItem(2, 1);
        assertEquals("apple water friend", bookmarks());
        list.moveItem(1, 0);
        assertEquals("water apple friend", bookmarks());

        // Removing index 1 drops apple; then index 0 drops water and, after that, friend, which
        // empties the table and shows the empty view.
        remove(list, 1);
        await(() -> bookmarks().equals("water friend"));
        remove(list, 0);
        await(() -> bookmarks().equals("friend"));
        remove(list, 0);
        await(() -> bookmarks().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bookmark_empty).getVisibility());

        screen.findViewById(R.id.wd_home_button).performClick();
        // The home button finishes the bookmarks screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bookmarkPagerOpensAtTheClickedWordAndPages() throws Exception {
        MainActivity2_ main = bookmarkThree();
        BookmarkActivity screen = open(main, 2, BookmarkActivity.class);
        DragSortListView list = screen.findViewById(android.R.id.list);
        // Position 1 is apple, the second of three, so the pager opens there and shows 2/3.
        list.performItemClick(null, 1, 1);
        idle();
        DialogFragment pager = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BookmarkShowDialogFragment");
        View view = pager.getView();
        await(() -> "apple".equals(((android.widget.TextView) view.findViewById(R.id.wd_word_text)).getText().toString()));
        assertEquals("2/3", ((android.widget.TextView) view.findViewById(R.id.progress_text)).getText().toString());
        view.findViewById(R.id.next_button).performClick();
        await(() -> "friend".equals(((android.widget.TextView) view.findViewById(R.id.wd_word_text)).getText().toString()));
        view.findViewById(R.id.prev_button).performClick();
        await(() -> "apple".equals(((android.widget.TextView) view.findViewById(R.id.wd_word_text)).getText().toString()));
        // Going back from apple reaches water, the first page, which shows 1/3.
        view.findViewById(R.id.prev_button).performClick();
        await(() -> "water".equals(((android.widget.TextView) view.findViewById(R.id.wd_word_text)).getText().toString()));
        assertEquals("1/3", ((android.widget.TextView) view.findViewById(R.id.progress_text)).getText().toString());
    }

    @Test
    public void knownWordsScreenReordersAndRemovingRestoresTheWordToTheCard() throws Exception {
        MainActivity2_ main = start();
        menu(main, 1);
        await(() -> text(main, R.id.wd_word_text).equals("apple"));
        menu(main, 1);
        await(() -> text(main, R.id.wd_word_text).equals("friend"));
        // Two words are marked known, water and then apple, and the card now shows friend.
        DeleteActivity screen = open(main, 3, DeleteActivity.class);
        assertEquals(app.getString(R.string.know_activity_title), text(screen, R.id.wd_actionbar_title));
        DragSortListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        screen.findViewById(R.id.wd_edit_button).performClick();
        // Moving row 0 to 1 gives "apple water", so removing index 1 drops water from the known
        // words.
        list.moveItem(0, 1);
        assertEquals("apple water", known());
        remove(list, 1);
        await(() -> known().equals("apple"));
        screen.findViewById(R.id.wd_home_button).performClick();

        // Apple is still known and skipped, so previous from friend lands on the restored water.
        main.findViewById(R.id.prev_button).performClick();
        await(() -> text(main, R.id.wd_word_text).equals("water"));
    }

    /** Recreates the screen; it shows one list, and edit acts on that list. */
    private static void recreateKeepsOneList(ActivityController<? extends Activity> controller) {
        // recreate replaces the activity, so the screen must be fetched again from the controller
        // afterwards.
        controller.recreate();
        Activity screen = controller.get();
        idle();
        // Exactly one child means the list fragment was not added a second time on top of the
        // restored one.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildCount());
        screen.findViewById(R.id.wd_edit_button).performClick();
        // Edit must enable dragging on the list that is actually on screen.
        assertTrue(((DragSortListView) screen.findViewById(android.R.id.list)).isDragEnabled());
    }

    @Test
    public void recreatedBookmarksScreenShowsOneListAndClosesThePagerItCannotPage() throws Exception {
        MainActivity2_ main = bookmarkThree();
        menu(main, 2);
        ActivityController<BookmarkActivity> controller = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ((DragSortListView) controller.get().findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        idle();
        recreateKeepsOneList(controller);
        // After recreation the pager dialog is gone rather than restored.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("BookmarkShowDialogFragment"));
    }

    @Test
    public void recreatedKnownWordsScreenShowsOneList() throws Exception {
        MainActivity2_ main = start();
        // One known word is enough to give the known-words screen a non-empty list to recreate.
        menu(main, 1);
        await(() -> text(main, R.id.wd_word_text).equals("apple"));
        menu(main, 3);
        recreateKeepsOneList(Robolectric.buildActivity(DeleteActivity.class, shadowOf(app).getNextStartedActivity()).setup());
    }
}
