/*
 * Robolectric tests of BookmarkDatabase and DeleteDatabase storage: adding items, rejecting
 * duplicates, folder counts, deletion, and the integer positions that order items and folders.
 * Before each test the singletons earlier tests may have left open are closed and BookmarkDatabase
 * is opened through getInstance; after each test it is closed again. The order helper walks an
 * ordered list, asserts strictly increasing positions and joins the words, so one string checks
 * both sequence and position consistency. The move tests repeat one move twelve times, alternating
 * between two orders, and check the result after every move.
 */
package alib.word.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.weltavia.engkr.EngKrWordDbTest;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseTest {

    private BookmarkDatabase db;

    @Before
    public void open() throws Exception {
        // earlier tests' screens may leave the singletons open on their own data dirs
        new EngKrWordDbTest().closeDatabases();
        db = BookmarkDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        BookmarkDatabase.closeInstance();
    }

    @Test
    public void foldersHoldOrderedItemsOnceEach() throws Exception {
        // getFavoriteFolderId gives the same id on each call; the cast compares the two as ints.
        int favorite = db.getFavoriteFolderId();
        assertEquals(favorite, (int) db.getFavoriteFolderId());
        // addItem returns a JSON object for the new row, whose id is read here; adding pear a
        // second time to the same folder throws, and the folder still counts 3.
        int apple = db.addItem(favorite, "apple", "사과", null).optInt("id");
        db.addItem(favorite, "pear", "배", null);
        int plum = db.addItem(favorite, "plum", "자두", null).optInt("id");
        assertThrows(Exception.class, () -> db.addItem(favorite, "pear", "배", null));
        assertEquals(3, db.getFolders().optJSONObject(0).optInt("count"));

        // moveItem takes the item, then its higher neighbour, then its lower one; with no higher
        // neighbour and plum below, apple gets the top position, and the true list, highest first,
        // reads apple, plum, pear.
        db.moveItem(apple, null, plum);
        JSONArray items = db.getItemsOrdered(favorite, true);
        assertEquals("apple", items.optJSONObject(0).optString("word"));
        assertEquals("plum", items.optJSONObject(1).optString("word"));

        // Deleting plum shrinks both the item list and the folder's count to 2.
        db.deleteItem(plum);
        assertEquals(2, db.getItemsOrdered(favorite, true).length());
        assertEquals(2, db.getFolders().optJSONObject(0).optInt("count"));
    }

    private static String order(JSONArray items) {
        StringBuilder order = new StringBuilder();
        // Starts below every int, so the first item's position always passes the increasing check.
        int last = Integer.MIN_VALUE;
        for (int i = 0; i < items.length(); i++) {
            assertTrue(items.optJSONObject(i).optInt("position") > last);
            last = items.optJSONObject(i).optInt("position");
            order.append(items.optJSONObject(i).optString("word"));
        }
        return order.toString();
    }

    @Test
    public void movesTakeTheHigherNeighbourFirstAndRespaceWhenNoGapIsLeft() throws Exception {
        int favorite = db.getFavoriteFolderId();
        int a = db.addItem(favorite, "a", null, null).optInt("id");
        int b = db.addItem(favorite, "b", null, null).optInt("id");
        int c = db.addItem(favorite, "c", null, null).optInt("id");

        // to the bottom: the lowest position, then all respaced
        db.moveItem(c, a, null);
        assertEquals("cab", order(db.getItemsOrdered(favorite, false)));
        // After the move to the bottom the respaced lowest position is 1000.
        assertEquals(1000, db.getItemsOrdered(favorite, false).optJSONObject(0).optInt("position"));

        // between two neighbours, again and again until no integer gap is left
        int[] ids = {c, a, b};
        // ids hold the ascending order c, a, b; moveItem(b, a, c) places b between a and c, giving
        // cba, then ids become c, b, a and the next move places a between b and c, giving cab
        // again.
        for (int i = 0; i < 12; i++) {
            db.moveItem(ids[2], ids[1], ids[0]);
            ids = new int[]{ids[0], ids[2], ids[1]};
            assertEquals(i % 2 == 0 ? "cba" : "cab", order(db.getItemsOrdered(favorite, false)));
        }
    }

    @Test
    public void foldersMoveBetweenNeighboursAndRespaceWhenNoGapIsLeft() {
        // Folders are added c, b, a, and getFolders lists highest position first, so the list
        // starts as abc; moveFolder(c, a, b) then puts c between a and b, giving acb.
        int c = db.addFolder("c").optInt("id");
        int b = db.addFolder("b").optInt("id");
        int[] ids = {db.addFolder("a").optInt("id"), b, c};
        // the bottom folder goes between the top two, again and again
        for (int i = 0; i < 12; i++) {
            db.moveFolder(ids[2], ids[0], ids[1]);
            ids = new int[]{ids[0], ids[2], ids[1]};
            JSONArray folders = db.getFolders();
            assertEquals(i % 2 == 0 ? "acb" : "abc", folders.optJSONObject(0).optString("name")
                    + folders.optJSONObject(1).optString("name") + folders.optJSONObject(2).optString("name"));
            // The second listed folder must stay strictly above the third after every move.
            assertTrue(folders.optJSONObject(1).optInt("position") > folders.optJSONObject(2).optInt("position"));
        }
    }

    @Test
    public void knownWordsKeepTheirOwnFolderCountAndLimit() throws Exception {
        // DeleteDatabase keeps its own favourite folder: apple bookmarked in BookmarkDatabase can
        // still be added here, and the bookmark folder keeps its single item.
        DeleteDatabase known = DeleteDatabase.getInstance(RuntimeEnvironment.getApplication());
        try {
            int folder = known.getFavoriteFolderId();
            db.addItem(db.getFavoriteFolderId(), "apple", null, null);
            // With maxItems at 2, the third add removes water, the lowest position, and the ids
            // passed as the fourth argument come back on the rows, apple being 8.
            known.maxItems = 2;
            known.addItem(folder, "water", "물", 7);
            known.addItem(folder, "apple", "사과", 8);
            known.addItem(folder, "book", "책", 9);
            assertEquals("applebook", order(known.getItemsOrdered(folder, false)));
            // past the limit the lowest position, water, went
            assertEquals(8, known.getItemsOrdered(folder, false).optJSONObject(0).optInt("id"));
            assertEquals(1, db.getItemsOrdered(db.getFavoriteFolderId(), false).length());

            // the same moves with no gap left
            known.maxItems = 3;
            known.addItem(folder, "water", "물", 7);
            int[] ids = {8, 9, 7};
            for (int i = 0; i < 12; i++) {
                known.moveItem(ids[2], ids[1], ids[0]);
                ids = new int[]{ids[0], ids[2], ids[1]};
                assertEquals(i % 2 == 0 ? "applewaterbook" : "applebookwater", order(known.getItemsOrdered(folder, false)));
            }
        } finally {
            // closeInstance counts references: closing once more than it was opened throws, and
            // refCount is then written back to 0 for the tests that follow.
            DeleteDatabase.closeInstance();
        }
        assertThrows(RuntimeException.class, DeleteDatabase::closeInstance);
        DeleteDatabase.refCount = 0;
    }
}
