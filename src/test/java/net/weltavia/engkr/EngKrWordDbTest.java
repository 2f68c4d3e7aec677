/*
 * Checks EngKrWordDb against the bundled word database under Robolectric: the first card, stepping
 * and persisting the position, alphabetical order, several selected categories, the bookmark
 * category, hiding known words, the start's migration of saved words, and lookup by word. Most
 * tests build the navigator through open, so it is migrated before they read; a few build a plain
 * instance to check what persists across instances. walk records the category and word of each
 * card from the current one to the end. closeDatabases resets three helper singletons after each
 * test, so the next test opens them in its own data directory.
 */
package net.weltavia.engkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alib.word.db.AssetDatabase;
import alib.word.db.BookmarkDatabase;
import alib.word.db.CategoryItemNavigator;
import alib.word.db.DeleteDatabase;
import alib.word.model.CategoryItem;
import alib.word.model.content.ToeicContent;
import alib.word.model.content.WordContent;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngKrWordDbTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The word database as the app opens it: the asset copied, then the start's migration. */
    private EngKrWordDb open(boolean abc, JSONArray bookmarks) {
        // abc chooses alphabetical order. The JSON array is the bookmarked words that make up the
        // bookmark category; null means there are none.
        EngKrWordDb db = new EngKrWordDb(context, abc, bookmarks);
        db.alterColumnDeleteFlag();
        return db;
    }

    private static List<String> walk(CategoryItemNavigator<?> db) {
        List<String> keys = new ArrayList<>();
        // The walk starts at the current card rather than the first, and it advances the
        // navigator, leaving it on the last card.
        for (CategoryItem c = db.getCurrentItem(); c != null; c = db.nextItemOrNull()) {
            keys.add(c.category.title + ":" + c.item.key);
        }
        return keys;
    }

    @After
    public void closeDatabases() throws Exception {
        // The helpers are process-wide singletons, and each test has its own data dir.
        for (Class<?> helper : Arrays.asList(AssetDatabase.class, BookmarkDatabase.class, DeleteDatabase.class)) {
            // The static fields are found by name, and getDeclaredField throws
            // NoSuchFieldException if the helper has no such field.
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            // Only an open helper is closed. Nulling the field makes the next getInstance build a
            // new helper for the new data directory.
            if (instance.get(null) != null) {
                ((SQLiteOpenHelper) instance.get(null)).close();
                instance.set(null, null);
            }
            // AssetDatabase is skipped here; the other two helpers also get their counter reset to
            // 0 so that counting starts over.
            if (helper != AssetDatabase.class) {
                Field refCount = helper.getDeclaredField("refCount");
                refCount.setAccessible(true);
                refCount.set(null, 0);
            }
        }
    }

    @Test
    public void firstCardIsTheFirstPlannedWordOfTheDefaultCategory() {
        CategoryItem card = open(false, null).getCurrentItem();
        assertEquals("기초 단어", card.category.title);
        // position_in_category counts from 1, and item_count is the size of the whole category.
        assertEquals(1, card.position_in_category);
        assertEquals(4, card.category.item_count);
        assertEquals("water", card.item.key);
        WordContent content = (WordContent) card.item.getContent();
        assertEquals("물", content.concise);
        assertEquals("n. 물, v. 물을 주다", content.conciseGrammer());
        // The expected text is one English sentence and its Korean line, joined by a newline.
        assertEquals("I drink water every morning.\n나는 매일 아침 물을 마신다.", content.examples(3, false));
    }

    @Test
    public void nextAndPreviousStepThroughTheCategoryInPlannedOrder() {
        EngKrWordDb db = open(false, null);
        assertEquals("water", db.getCurrentItem().item.key);
        assertFalse(db.hasPreviousItem());
        assertEquals("apple", db.moveToNextItem().item.key);
        assertEquals("friend", db.moveToNextItem().item.key);
        assertEquals("book", db.moveToNextItem().item.key);
        assertFalse(db.hasNextItem());
        assertEquals("friend", db.moveToPreviousItem().item.key);
        // A new instance built without the migration starts at friend, so the saved position
        // survives into another navigator.
        db.persistCurrentItem();
        assertEquals("friend", new EngKrWordDb(context, false, null).getCurrentItem().item.key);
    }

    @Test
    public void alphabeticalModeWalksByWord() {
        // With abc set the order is apple, book, friend, water, not the planned order water,
        // apple, friend, book.
        assertEquals(Arrays.asList("기초 단어:apple", "기초 단어:book", "기초 단어:friend", "기초 단어:water"),
                walk(open(true, null)));
    }

    @Test
    public void selectedCategoriesAreWalkedTogether() {
        EngKrWordDb db = open(false, null);
        // Rows of category 170 are shown under 200.
        db.selectCategories(new HashSet<>(Arrays.asList(db.findCategory(136), db.findCategory(170))));
        assertEquals(Arrays.asList("토익 문제:토익①-01", "토익 문제:토익①-02", "여행 영어:passport", "여행 영어:ticket"),
                walk(db));
        // Three steps back from ticket, the fourth card, land on the first TOEIC question.
        db.moveToPreviousItem();
        db.moveToPreviousItem();
        db.moveToPreviousItem();
        String choice = ((ToeicContent) db.getCurrentItem().item.getContent()).markedChoice();
        assertTrue(choice, choice.contains("(B) postponed   <= 정답"));
        // Mask 2 is category 135, so the count covers the 4 selected cards plus the 4 basic words:
        // 8.
        assertEquals(8, db.countItems(db.getSelectedCategoriesMask() | 2));
    }

    @Test
    public void bookmarkCategoryWalksTheBookmarkedWords() throws Exception {
        BookmarkDatabase bookmarks = BookmarkDatabase.getInstance(context);
        int folder = bookmarks.getFavoriteFolderId();
        // The arguments are word, meaning and item id; 104 and 116 are the ids of book and ticket
        // in the word table.
        bookmarks.addItem(folder, "book", "책", 104);
        bookmarks.addItem(folder, "ticket", "표", 116);
        EngKrWordDb db = open(false, bookmarks.getItemsInFolder(folder, "position"));
        db.selectCategories(new HashSet<>(Arrays.asList(db.findCategory(EngKrWordDb.bookmarkCategoryId))));
        assertEquals(Arrays.asList("즐겨찾기:book", "즐겨찾기:ticket"), walk(db));
        // After the walk the navigator sits on the last bookmark, which is position 2 of 2.
        assertEquals(2, db.getCurrentItem().position_in_category);
        // with a table category too, the last bookmark goes on to the table's first word
        db.selectCategories(new HashSet<>(Arrays.asList(db.findCategory(EngKrWordDb.bookmarkCategoryId), db.findCategory(135))));
        assertEquals(Arrays.asList("즐겨찾기:book", "즐겨찾기:ticket", "기초 단어:water", "기초 단어:apple", "기초 단어:friend",
                "기초 단어:book"), walk(db));
    }

    @Test
    public void aBookmarkCardWhoseWordIsUnbookmarkedOrKnownFallsBackToTheTable() throws Exception {
        BookmarkDatabase bookmarks = BookmarkDatabase.getInstance(context);
        int folder = bookmarks.getFavoriteFolderId();
        bookmarks.addItem(folder, "apple", "사과", 102);
        EngKrWordDb db = open(false, bookmarks.getItemsInFolder(folder, "position"));
        db.selectCategories(new HashSet<>(Arrays.asList(db.findCategory(EngKrWordDb.bookmarkCategoryId), db.findCategory(135))));
        // Saves the current card, the bookmarked apple, as the place to resume.
        db.persistCurrentItem();
        // unbookmarked: the word list finds apple among the table's words, after water
        db.setBookmarkArray(new JSONArray());
        // getCurrentPosition counts from 0 here, so apple, the table's second word after water, is
        // 1.
        assertEquals(1, db.getCurrentPosition());
        // marked known: the next start begins at the table's first word
        DeleteDatabase known = DeleteDatabase.getInstance(context);
        known.addItem(known.getFavoriteFolderId(), "apple", "사과", 102);
        // Adding a word to the known list alone does not hide it; flag 0 in the word table does,
        // and the @After in WordCardTest uses 1 to show it again.
        db.updateDeleteFlag(102, 0);
        // A new navigator with the same bookmarks cannot resume at the hidden apple, so it begins
        // at the table's first visible word.
        CategoryItem card = new EngKrWordDb(context, false, bookmarks.getItemsInFolder(folder, "position")).getCurrentItem();
        assertEquals("기초 단어:water", card.category.title + ":" + card.item.key);
    }

    @Test
    public void knownWordsAreSkipped() throws Exception {
        DeleteDatabase known = DeleteDatabase.getInstance(context);
        known.addItem(known.getFavoriteFolderId(), "friend", "친구", 103);
        BookmarkDatabase bookmarks = BookmarkDatabase.getInstance(context);
        bookmarks.addItem(bookmarks.getFavoriteFolderId(), "apple", "old", 102);
        // The start's migration hides the words of the known list and refreshes saved meanings.
        EngKrWordDb db = open(false, null);
        assertEquals("사과", bookmarks.getItemsOrdered(bookmarks.getFavoriteFolderId(), false)
                .getJSONObject(0).getString("concise"));
        // Marking a word known on the card hides it as well.
        known.addItem(known.getFavoriteFolderId(), "apple", "사과", 102);
        db.updateDeleteFlag(102, 0);
        // friend is hidden by the migration and apple by the flag, which leaves 2 visible cards in
        // category 135 (mask 2).
        assertEquals(Arrays.asList("기초 단어:water", "기초 단어:book"), walk(db));
        assertEquals(2, db.countItems(2));
    }

    @Test
    public void migrationDeletesSavedWordsTheDatabaseLacksAndGoesOn() throws Exception {
        BookmarkDatabase bookmarks = BookmarkDatabase.getInstance(context);
        // Ids 999 and 998 have no row in the word table, so the migration deletes those saved
        // words and still updates the ones it finds.
        bookmarks.addItem(bookmarks.getFavoriteFolderId(), "zzznotaword", "old", 999);
        bookmarks.addItem(bookmarks.getFavoriteFolderId(), "apple", "old", 102);
        DeleteDatabase known = DeleteDatabase.getInstance(context);
        known.addItem(known.getFavoriteFolderId(), "zzzgone", "old", 998);
        known.addItem(known.getFavoriteFolderId(), "water", "old", 101);
        EngKrWordDb db = open(false, null);
        JSONArray saved = bookmarks.getItemsOrdered(bookmarks.getFavoriteFolderId(), false);
        assertEquals(1, saved.length());
        assertEquals("사과", saved.getJSONObject(0).getString("concise"));
        JSONArray knownWords = known.getItemsOrdered(known.getFavoriteFolderId(), false);
        assertEquals(1, knownWords.length());
        assertEquals("물", knownWords.getJSONObject(0).getString("concise"));
        // water is on the known list, so it is hidden, and the walk starts at apple.
        assertEquals(Arrays.asList("기초 단어:apple", "기초 단어:friend", "기초 단어:book"), walk(db));
    }

    @Test
    public void itemIsFoundByItsWord() {
        assertEquals("책", ((WordContent) open(false, null).findItemByKey("book").getContent()).concise);
    }
}
