package alib.word.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseTest {

    private final BookmarkDatabase db = BookmarkDatabase.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        BookmarkDatabase.closeInstance();
    }

    @Test
    public void foldersHoldOrderedItemsOnceEach() throws Exception {
        int favorite = db.getFavoriteFolderId();
        assertEquals(favorite, (int) db.getFavoriteFolderId());
        int apple = db.addItem(favorite, "apple", "사과", null).optInt("id");
        db.addItem(favorite, "pear", "배", null);
        int plum = db.addItem(favorite, "plum", "자두", null).optInt("id");
        assertThrows(Exception.class, () -> db.addItem(favorite, "pear", "배", null));
        assertEquals(3, db.getFolders().optJSONObject(0).optInt("count"));

        db.moveItem(apple, null, plum);
        JSONArray items = db.getItemsOrdered(favorite, true);
        assertEquals("apple", items.optJSONObject(0).optString("word"));
        assertEquals("plum", items.optJSONObject(1).optString("word"));

        db.deleteItem(plum);
        assertEquals(2, db.getItemsOrdered(favorite, true).length());
        assertEquals(2, db.getFolders().optJSONObject(0).optInt("count"));
    }
}
