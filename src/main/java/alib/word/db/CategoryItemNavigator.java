/*
 * Walks word items stored in an SQLite asset database, where each categories_items row links an
 * item to a category and carries a category bitmask plus planned and alphabetical position
 * columns. The selected categories are folded into one mask that filters the listing and neighbour
 * queries, and the sort mode picks which position column orders them. A JSON bookmark array acts
 * as an extra category with its own id and mask: its entries are matched to rows by item key and
 * relabelled with the bookmark category id and their 1-based array index, so stepping can run
 * through bookmarks in array order and then on into the table. The current item is cached with
 * lazily found previous and next neighbours that setCurrentItem clears, and the selection and
 * current item are kept in PreferenceStore. Subclasses supply the default and allowed category
 * ids, and the fluent methods return the navigator as T.
 */
package alib.word.db;

import alib.word.util.Base64Codec;
import alib.word.model.Category;
import alib.word.model.CategoryItem;
import alib.word.model.Item;
import alib.word.model.content.WordContent;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;

import lib.page.core.util.RandomUtils;
import lib.page.core.util.SqliteUtils;
import lib.page.core.log.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.observables.MathObservable;

/**
 * Subclasses supply getDefaultCategoryId and getAllowedCategoryIds; the fluent methods cast this
 * to T unchecked, so T is meant to be the subclass's own type.
 */
public abstract class CategoryItemNavigator<T> {
    /**
     * The rest of the class reads rows by keys such as categories_items_category_id and items_key,
     * so these projections must yield the table name and column joined by an underscore.
     */
    protected static String categoryProjection = QueryUtils.aliasColumns("categories", "id, mask, title, abbreviation, position, item_count");
    protected static String itemProjection = QueryUtils.aliasColumns("items", "id, item_type, key, display, content_data");

    static {
        QueryUtils.aliasColumns("items", "id, item_type, key, display");
    }

    protected static String itemKeyProjection = QueryUtils.aliasColumns("items", "key, display");
    /**
     * This list carries category_mask; categoryItemProjectionShort below has the same columns
     * without it.
     */
    protected static String categoryItemProjection = QueryUtils.aliasColumns("categories_items", "id, category_mask, category_id,item_id, position, position_in_category, position_abc, position_abc_in_category");
    protected static String categoryItemProjectionShort = QueryUtils.aliasColumns("categories_items", "id, category_id,item_id,position,position_in_category,position_abc,position_abc_in_category");
    protected static String joinedProjection = categoryItemProjection + "," + itemProjection;
    /**
     * getCursor reads this projection by column index 0 to 9, so its order must stay _id, the
     * seven short categories_items columns, then items key and display, matching the MatrixCursor
     * column names there.
     */
    public static String idProjection = "categories_items.id AS _id," + categoryItemProjectionShort + "," + itemKeyProjection;

    /**
     * Static and overwritten by every constructor, so all instances share the last name and
     * version; getDatabaseHelper reads them only when it first opens a database.
     */
    protected static int dbVersion = 1;
    protected static String dbName = "";

    /**
     * Used through maskAliasPairs, where each pair maps its first value to its second in mapMask;
     * with the one pair here, findCategory(170) looks up the category stored under 200.
     */
    static int maskFrom = 170;
    static int maskTo = 200;
    static final int[][] maskAliasPairs = {
            {maskFrom, maskTo},
    };

    /**
     * Static map keyed by category id, read by getCategoryDescription.
     */
    protected static Map<Integer, String> categoryDescriptions = new HashMap();
    /**
     * NEXT selects the greater-than relation with ascending order, PREV the less-than relation
     * with descending order, in getBookmarkJsonFor.
     */
    enum Direction {NEXT, PREV}

    public static enum SortMode {PLANNED, ABC}

    /**
     * Opened lazily by getDatabaseHelper and closed when setDatabaseHelper replaces it.
     */
    protected AssetDatabase database;

    protected Context context;
    protected List<Category> categoryList = null;
    /**
     * Each loaded category is stored three times, under its boxed Integer id, its title and its
     * abbreviation; a later category with an equal key replaces the earlier one.
     */
    protected Map<Object, Category> categoriesByKey = new HashMap<Object, Category>();

    /**
     * These four selection caches are null until first computed, and setSelectedSet resets all of
     * them together so the mask and sorted list follow the new selection.
     */
    protected Set<Category> selectedCategories = null;
    protected List<Category> sortedCategories = null;
    protected Map<Object, Category> categoryIndex = null;
    protected Integer selectedMask = null;

    /**
     * A null neighbour means it has not been looked up yet; hasNextItem and hasPreviousItem fill
     * them on demand.
     */
    protected CategoryItem prevItem;
    protected CategoryItem currentItem;
    protected CategoryItem nextItem;

    SortMode sortMode = SortMode.ABC;

    /**
     * Entries are JSON objects read by their id, word and concise keys; most methods accept a null
     * array and treat it as no bookmarks.
     */
    public JSONArray bookmark_array ;

    // 증겨찾기에서 마스크 필요
    private int startOffset = 1;
    /**
     * A selection includes bookmarks when getSelectedCategoriesMask() & categoryMask is non-zero;
     * that test gates every bookmark branch below.
     */
    private int categoryMask = 0;
    private int bookmarkCategoryId = 0;

    /**
     * Field initializers run before the constructor body, so the subclass's getDefaultCategoryId
     * is called before the subclass's own fields are set; the single int is boxed, giving a
     * one-element list.
     */
    List defaultCategoryIds = Arrays.asList(getDefaultCategoryId());

    /**
     * startOffset 1 makes buildCategories add the bookmark category in front of the rows;
     * categoryId is accepted but not stored here.
     */
    public CategoryItemNavigator(Context context, boolean sortByAbc, JSONArray bookmark_array, String dbName, int dbVersion,
                                 int startOffset, int categoryMask, int categoryId, int bookmarkCategoryId) {
        this.context = context;
        // A false sortByAbc gives PLANNED ordering; true keeps ABC.
        sortMode = !sortByAbc ? SortMode.PLANNED : SortMode.ABC;
        this.bookmark_array = bookmark_array;
        CategoryItemNavigator.dbName = dbName;
        CategoryItemNavigator.dbVersion = dbVersion;
        this.startOffset = startOffset;
        this.categoryMask = categoryMask;
        this.bookmarkCategoryId = bookmarkCategoryId;
    }

    /**
     * category.id is boxed for contains, so the subclass list must hold Integer values equal to
     * the ids.
     */
    private Boolean containsCategory(Category category) {
        return getAllowedCategoryIds().contains(category.id);
    }

    /**
     * Resolves a saved category to the loaded instance by its id, which passes through mapMask; an
     * unknown id yields null.
     */
    private Category findCategoryById(Category c) {
        return findCategory(c.id);
    }

    private void addSelectedCategory(Category category) {
        selectedCategories.add(category);
        indexCategory(category);
    }

    public SQLiteDatabase getReadableDb() {
        return getDatabaseHelper().getReadableDatabase();
    }

    /**
     * Keeps the order of getCategories and drops categories whose id is not in the subclass's
     * allowed list; the blocking call returns the whole list at once.
     */
    public List<Category> getSelectableCategories() {
        return Observable.from(getCategories())
                .filter(this::containsCategory)
                .toList()
                .toBlocking()
                .single();
    }

    /**
     * Synchronized so two threads cannot each open a database; the static dbName and dbVersion in
     * force at the first call decide which one is opened.
     */
    protected synchronized AssetDatabase getDatabaseHelper() {
        if (database == null) {
            database = AssetDatabase.getInstance(context, dbName , dbVersion);
        }
        return database;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    /**
     * The copy is sorted by position ascending and cached until the selection changes; the
     * bookmark category built by buildCategories has position 0.
     */
    public List<Category> getSortedCategories() {
        AppLog.logError("getSelectedCategories");
        if (sortedCategories == null) {
            sortedCategories = new ArrayList(getSelectedCategories());
            Collections.sort(sortedCategories, (a, b) -> Integer.compare(a.position, b.position) );
        }
        return sortedCategories;
    }

    /**
     * Computed once per selection from the selected categories and cached until setSelectedSet
     * clears it.
     */
    public int getSelectedCategoriesMask(){
        AppLog.logDebug("getSelectedCategoriesMask");
        if(selectedMask == null){
            selectedMask = QueryUtils.getCategoryMask(getSelectedCategories());
        }
        return selectedMask.intValue();
    }

    /**
     * Returns an in-memory cursor: bookmark rows first when the selection includes the bookmark
     * mask, then every non-deleted database row in the selected mask, ordered by the current sort
     * column.
     */
    public Cursor getCursor() {
        String positionColumn = getPositionColumn();

        MatrixCursor cursor = new MatrixCursor(new String[]{"_id",
                "categories_items_id",
                "categories_items_category_id",
                "categories_items_item_id",
                "categories_items_position",
                "categories_items_position_in_category",
                "categories_items_position_abc",
                "categories_items_position_abc_in_category",
                "items_key",
                "items_display"
        });

        JSONArray bk_array = bookmark_array;
        int bookmark_array_length = 0;
        if(bk_array != null){
            bookmark_array_length = bk_array.length();
        }

        AppLog.logError("getSelectedCategoriesMask() => "+getSelectedCategoriesMask());
        AppLog.logError("getSelectedCategoriesMask())&mask_number)() => "+(getSelectedCategoriesMask()&categoryMask) );

        // Both conditions are needed: bookmarks must exist and the bookmark category must be in
        // the selection.
        if(bookmark_array_length>0 && (getSelectedCategoriesMask()&categoryMask)>0){
            for (int i = 0; i<(bk_array.length()) ; i++){
                try {

                    // A non-object entry makes getJSONObject throw; the catch logs it and the loop
                    // goes on, so that entry has no row.
                    JSONObject oj = bk_array.getJSONObject(i);
                    AppLog.logError("COLUMN => "+oj.toString());
                    // Bookmark rows use the array index as _id, 0 as the link id, the bookmark
                    // category id, the entry's id as item id, the 1-based index for all four
                    // positions, and the word as both key and display.
                    cursor.addRow(new Object[]{
                            i,
                            0,
                            bookmarkCategoryId,
                            oj.optLong("id"),
                            i+1,
                            i+1,
                            i+1,
                            i+1,
                            oj.optString("word"),
                            oj.optString("word")
                    });



                } catch (Exception e) {
                    AppLog.logError("JO ERR => "+e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }

        }

        // Only rows whose category_mask shares a bit with the selection and whose delete_flag is 1
        // are listed.
        String sql = String.format(
                "SELECT %s FROM categories_items "
                        + " INNER JOIN items ON categories_items.item_id = items.id "
                        + " WHERE categories_items.category_mask & %d "
                        + " AND delete_flag=1 "
                        + " ORDER BY %s ASC",
                idProjection,
                getSelectedCategoriesMask(),
                positionColumn);

        Cursor dbC = getReadableDb().rawQuery(sql , new String[]{});

        // On an empty result getCount is 0, so the loop adds no rows after moveToFirst.
        dbC.moveToFirst();
        int i;
        for (i = 0; i <  dbC.getCount(); i++) {
            // The _id is copied as an int and the other columns as strings, in the projection's
            // column order.
            cursor.addRow(new Object[]{
                    dbC.getInt(0),
                    dbC.getString(1),
                    dbC.getString(2),
                    dbC.getString(3),
                    dbC.getString(4),
                    dbC.getString(5),
                    dbC.getString(6),
                    dbC.getString(7),
                    dbC.getString(8),
                    dbC.getString(9),

            });

            dbC.moveToNext();
        }
        // The database cursor is closed after its rows are copied, so the returned cursor holds no
        // database resources.
        dbC.close();


        return cursor;
    }

    @NonNull
    public Set<Category> getSelectedCategories() {
        // Saved categories are mapped to loaded instances and unknown ones dropped; if none
        // survive, all selectable categories become the selection.
        if (selectedCategories == null) {
            List<Category> saved = Observable.from(PreferenceStore.getSelectedCategories(context))
                    .map(this::findCategoryById)
                    .filter((c) -> c != null)
                    .toList()
                    .toBlocking()
                    .single();

            if (saved.size() == 0) {
                setSelectedList(new ArrayList<Category>(getSelectableCategories()));
            } else {
                setSelectedList(saved);
            }
        }
        return selectedCategories;
    }

    public boolean hasNextItem() {
        // Only a found neighbour is cached, so a missing one is queried again on the next call;
        // with no current item the lookup throws inside getBookmarkJsonFor, which returns null, so
        // this reports false.
        if (nextItem == null) {
            JSONObject json = getBookmarkJson(Direction.NEXT);
            if (json != null) {
                nextItem = CategoryItem.fromJson(json);
            }
        }
        return nextItem != null;
    }

    public boolean hasPreviousItem() {
        if (prevItem == null) {
            JSONObject json = getBookmarkJson(Direction.PREV);
            JSONObject lastBookmark = null;
            // When nothing precedes the current item, bookmarks are selected and the current item
            // is outside the bookmark category, the previous item becomes the last bookmark, so
            // stepping back from the table's start enters the bookmark list at its end.
            if(json == null && bookmark_array != null && bookmark_array.length()>0  && (getSelectedCategoriesMask()&categoryMask)>0 && currentItem.category_id != bookmarkCategoryId ){
                lastBookmark = bookmark_array.optJSONObject(bookmark_array.length()-1);
                prevItem = findCategoryItem(bookmarkCategoryId, lastBookmark.optInt("id"));
            }

            // lastBookmark is set only when json was null, so this condition reduces to json != null.
            if (json != null && lastBookmark==null)  {
                prevItem = CategoryItem.fromJson(json);
            }
        }
        return prevItem != null;
    }

    public CategoryItem loadCurrentItem() {
        // The saved item needs positive ids; it is looked up again so a row now flagged deleted is
        // not restored, and a failed lookup falls back to the first item of the selection.
        CategoryItem savedItem = PreferenceStore.getCurrentCategoryItem(context);
        if (savedItem != null && savedItem.category_id > 0 && savedItem.item_id > 0) {
            currentItem = findCategoryItem(savedItem.category_id, savedItem.item_id);
        }
        if (currentItem == null) {
            currentItem = findFirstCategoryItem();
        }
        return currentItem;
    }

    public T moveToRandomItem() {
        // Up to five attempts: an attempt that throws is logged and the next starts, and the loop
        // stops at the first attempt that returns.
        for (int i = 0; i < 5; i++) {
            try {
                moveCurrentByRandom();
                break;
            } catch (Exception e) {
                AppLog.logError("moveCurrentByRandom Exception -=>"+e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        self();
        return (T) this;
    }

    /**
     * setCurrentItem clears both neighbours, so the item just left is not kept as prevItem and is
     * found again by query.
     */
    public CategoryItem moveToNextItem() {
        if (!hasNextItem()) throw new NoSuchElementException();
        setCurrentItem(nextItem);
        return getCurrentItem();
    }

    public CategoryItem nextItemOrNull() {
        return hasNextItem() ? moveToNextItem() : null;
    }

    /**
     * Picks a category weighted by item counts, then n as a position inside it. Example: sorted
     * counts 3 and 5 with a draw of 6; 6 exceeds 3 so n becomes 3, and 3 fits the second category,
     * which is chosen with position 3.
     */
    protected void moveCurrentByRandom() {
        Integer item_count =  MathObservable.from(Observable.from(getSortedCategories()))  .sumInteger((category) -> {
            return category.item_count;
        }).toBlocking().single();
        int n = RandomUtils.randomInt(1, item_count + 1);
        int category_id = 0;
        boolean found = false;
        for (Category category : getSortedCategories()) {
            if (n <= category.item_count) {
                category_id = category.id;
                found = true;
                break;
            }
            n -= category.item_count;
        }
        // no category holds the drawn index
        if (!found) {
            // category_id is still 0 here, so the query below searches category 0 from position 0.
            n = 0;
        }

        // When bookmarks exist and are selected, a coin flip sends half the calls to a random
        // bookmark instead; with an empty array nextInt(0) throws IllegalArgumentException outside
        // the try, ending this attempt.
        if(bookmark_array != null && new Random().nextInt(2) %2 == 0 && (getSelectedCategoriesMask()&categoryMask)>0 ){
            int bookmarkIndex = new Random().nextInt(bookmark_array.length());

            try {
                JSONObject json = bookmark_array.optJSONObject(bookmarkIndex);
                setCurrentItem(findCategoryItem(bookmarkCategoryId, json.optInt("id")));
                return;
            } catch (Exception e) {
                AppLog.logError("_moveCurrentByRandom Exception => "+e.getLocalizedMessage());
            }
        }


        // Takes one row of the chosen category at or after position n among non-deleted items.
        String sql = String.format("SELECT %s FROM categories_items " +
                        "INNER JOIN items ON categories_items.item_id = items.id "  +
                        "  WHERE categories_items.category_id = %d " +
                        "    AND categories_items.position_in_category >= %d " +
                        "   AND delete_flag=1 " +
                        " LIMIT %d;",
                categoryItemProjection, category_id, n, 1);
        CategoryItem categoryItem = CategoryItem.fromJson(SqliteUtils.queryFirstJson(getReadableDb(), sql));
        // The row is looked up again through findCategoryItem so the current item gets its
        // category attached.
        setCurrentItem(findCategoryItem(categoryItem.category_id, categoryItem.item_id));
    }

    public String getPositionColumn() {
        return SortMode.PLANNED == sortMode ? "categories_items.position" : "categories_items.position_abc";
    }

    /**
     * Uses the same three keys as categoriesByKey, but only for selected categories.
     */
    protected void indexCategory(Category c) {
        categoryIndex.put(Integer.valueOf(c.id), c);
        categoryIndex.put(c.title, c);
        categoryIndex.put(c.abbreviation, c);
    }

    public CategoryItem moveToPreviousItem() {
        if (!hasPreviousItem()) throw new NoSuchElementException();
        setCurrentItem(prevItem);
        return getCurrentItem();
    }

    /**
     * Adds delete_flag with default 1, flags words held by DeleteDatabase's folder as 0, then
     * refreshes the concise text of entries in both stores. If the column already exists, the
     * ALTER throws and the outer catch logs it, so none of the later steps run.
     */
    public void alterColumnDeleteFlag(){
        try {

            String sql = "ALTER TABLE items ADD COLUMN delete_flag int default 1;";
            getReadableDb().execSQL(sql);


            DeleteDatabase deleteDatabase = DeleteDatabase.getInstance(context);
            int fid =  deleteDatabase.getFavoriteFolderId();
            JSONArray oldFavoriteItems = deleteDatabase.getItemsOrdered(fid, false);

            for(int i = 0; i < oldFavoriteItems.length(); i++) {
                JSONObject data = oldFavoriteItems.getJSONObject(i);
                AppLog.logError("word_data=>"+data.toString());

                // The word goes through a Base64Codec encode and decode before sqlEscapeString
                // quotes it, as every key lookup in this class does.
                String sql_update = String.format("Update items set delete_flag=0 where key=%s", DatabaseUtils.sqlEscapeString(Base64Codec.decode(new Base64Codec().encode(data.getString("word")))));
                getReadableDb().execSQL(sql_update);

            }

            BookmarkDatabase bookmarkDatabase = BookmarkDatabase.getInstance(context);
            int bookmarkFolderId =  bookmarkDatabase.getFavoriteFolderId();
            JSONArray bookmarkItems = bookmarkDatabase.getItemsOrdered(bookmarkFolderId, false);
            for(int j = 0; j< bookmarkItems.length(); j++)
            {
                JSONObject bookmark = bookmarkItems.getJSONObject(j);
                try {
                    // findItemByKey returns null for an unknown word, and a null item or
                    // non-WordContent content throws here, so the catch deletes that bookmark
                    // entry.
                    Item item = findItemByKey(bookmark.getString("word"));
                    WordContent content = (WordContent) item.getContent();
                    bookmarkDatabase.updateItem(bookmark.getInt("id"), bookmark.getString("word"), content.concise);
                }catch (Exception e){
                    bookmarkDatabase.deleteItem(bookmark.getInt("id"));
                }
            }

            // The folder is read again rather than reusing the list fetched above.
            oldFavoriteItems = deleteDatabase.getItemsOrdered(fid, false);
            for(int k = 0; k < oldFavoriteItems.length(); k++) {
                JSONObject data = oldFavoriteItems.getJSONObject(k);

                try {
                    Item item = findItemByKey(data.getString("word"));
                    WordContent content = (WordContent) item.getContent();
                    deleteDatabase.updateItem(data.getInt("id"), data.getString("word"), content.concise);
                }catch (Exception e){
                    deleteDatabase.deleteItem(data.getInt("id"));
                }

            }


        } catch (JSONException e) {
            AppLog.logError("alterColumnDeleteFlagNoEnc => "  + " " + e.getLocalizedMessage());
            e.printStackTrace();


        } catch (Exception e) {
            AppLog.logError("alterColumnDeleteFlagNoEnc => "  + " " + e.getLocalizedMessage());

        }
    }

    public T persistCurrentItem() {
        // getCurrentItem loads the current item first if none is cached, so something is saved
        // even before any move.
        PreferenceStore.saveCurrentCategoryItem(context, getCurrentItem());
        saveSelectedCategories();
        self();
        return (T) this;
    }

    @NonNull
    protected List<Category> buildCategories(@NonNull JSONArray array) {
        // The array holds the rows plus startOffset slots; with startOffset 1 and five rows there
        // are six entries, slot 0 being the bookmark category. Arrays.asList gives a fixed-size
        // list, so set works on it but add throws.
        Category[] cat_array = new Category[(array.length() + startOffset)];
        if (startOffset == 1) {

            // The bookmark category takes the bookmark id and mask, position 0 and a count of 0
            // that setCategories and getCategories replace with the array length.
            Category c = new Category();
            c.abbreviation = "즐겨찾기";
            c.id = bookmarkCategoryId;
            c.item_count = 0;
            c.mask = categoryMask;
            c.position = 0;
            c.title = "즐겨찾기";
            cat_array[0] = c;
        }
        for (int i = 0;  i  <  array.length() ; i++){
            cat_array[i+startOffset] = Category.fromJson(array.optJSONObject(i));
        }

        return Arrays.asList(cat_array);
    }

    public T saveSelectedCategories() {
        PreferenceStore.saveSelectedCategories(context, getSelectedCategories());
        self();
        return (T) this;
    }

    /**
     * Stores the Category object under the "category" key; Android's JSONObject.put removes the
     * key when findCategory returns null.
     */
    protected void putCategory(int id, JSONObject item) {
        try {
            item.put("category", findCategory(Integer.valueOf(id)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void attachCategory(JSONObject item) {
        // The joined column is preferred, then a plain category_id, then the subclass default;
        // bookmark rows are relabelled beforehand so they receive the bookmark category.
        int id = item.optInt("categories_items_category_id", item.optInt("category_id", getDefaultCategoryId()));
        putCategory(id, item);
    }

    /**
     * Does not update the bookmark category's count until getCategories runs, and leaves cached
     * neighbours as they are.
     */
    public void setBookmarkArray(JSONArray bookmark_array) {
        this.bookmark_array = bookmark_array;
    }

    /**
     * Replaces the selection and jumps to the first item it contains; nothing is persisted until
     * saveSelectedCategories.
     */
    public T selectCategories(@NonNull Set<Category> selected) {
        setSelectedSet(selected);
        setCurrentItem(findFirstCategoryItem());
        self();
        return (T) this;
    }

    public void setCategories(List<Category> categories) {
        categoryList = categories;
        // The bookmark category is recognised by the title buildCategories gives it, and its count
        // follows the array length, or 0 without an array.
        for (Category c : categories) {
            if(c.title.equals("즐겨찾기")){
                if(bookmark_array == null){
                    c.item_count = 0;
                }else{
                    c.item_count = bookmark_array.length();
                }
            }

            categoriesByKey.put(c.id, c);
            categoriesByKey.put(c.title, c);
            categoriesByKey.put(c.abbreviation, c);
        }
    }

    public void resetSelection() {
        // The selection is saved, then the database is closed and cleared, so the next query
        // reopens it with the current static name and version.
        saveSelectedCategories();
        setDatabaseHelper(null);
    }

    /**
     * Both neighbours are cleared so they are found again relative to the new item; a null item
     * makes getCurrentItem reload from preferences.
     */
    public void setCurrentItem(CategoryItem categoryItem) {
        prevItem = null;
        currentItem = categoryItem;
        nextItem = null;
    }

    public CategoryItem getCurrentItem() {
        if (currentItem == null) {
            currentItem = loadCurrentItem();
        }
        return currentItem;
    }

    /**
     * Closes any open database before replacing it; passing null only closes it.
     */
    public synchronized void setDatabaseHelper(AssetDatabase databaseHelper) {
        if (database != null) {
            database.close();
        }
        database = databaseHelper;
    }
    public abstract int getDefaultCategoryId() ;
    /**
     * Checked with contains against boxed category ids, so the list should hold Integer values.
     */
    public abstract List getAllowedCategoryIds() ;

    protected List<Category> loadCategories() {
        // All category rows are read in position order and buildCategories adds the bookmark entry
        // in front.
        JSONArray categories = SqliteUtils.queryJsonArray(getReadableDb(),
                String.format("SELECT %s FROM %s ORDER BY position", categoryProjection, "categories" ),
                null
        );
        return buildCategories(categories);
    }

    public T setSelectedList(List<Category> categories) {
        // The list is copied into a HashSet, so equal categories collapse to one before the
        // selection is rebuilt.
        setSelectedSet(new HashSet(categories));
        return (T) this;
    }

    public Category findCategory(Object key) {

        // Categories are loaded on the first lookup; title and abbreviation keys are used as
        // given.
        if (categoriesByKey.isEmpty()) {
            setCategories(loadCategories());
        }
        // integer keys may be aliased to another id
        Object categoryKey = key instanceof Integer ? Integer.valueOf(mapMask((Integer) key)) : key;


        return categoriesByKey.get(categoryKey);
    }

    protected T setSelectedSet(Set<Category> categories) {
        // Fresh collections are made rather than cleared, and the mask and sorted caches are
        // dropped so they are rebuilt from the new selection. Null entries are skipped before
        // indexing.
        selectedCategories = new HashSet();
        categoryIndex = new HashMap<>();
        selectedMask = null;
        sortedCategories = null;
        Observable.from(categories).filter((category) -> {
            return category != null;
        }).subscribe(this::addSelectedCategory);
        self();
        return (T) this;
    }



    /**
     * The lookup by item_id runs first because the bookmark branch matches on that item's key. If
     * item_id is flagged deleted or has no row, word stays null and the bookmark lookup finds
     * nothing.
     */
    public CategoryItem findCategoryItem(int category_id, int item_id) {

        Base64Codec base64 = new Base64Codec();
        CategoryItem current_word_item = this.findCategoryItemByItem(item_id);

        // Default lookup: the row for exactly this category and item, if the item is not flagged
        // deleted.
        String sql = String.format(
                "SELECT %s FROM categories_items "
                        + " INNER JOIN items ON categories_items.item_id = items.id "
                        + " WHERE categories_items.category_id = %d AND categories_items.item_id = %d " +
                        "  AND delete_flag=1 " +
                        " LIMIT 1",
                joinedProjection, category_id,item_id);



        String word = null;
        try {
            word = Base64Codec.decode(base64.encode(current_word_item.item.key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For the bookmark category the query is replaced by a key-only match with no category or
        // delete_flag filter, taking the first row of any category holding that word.
        if(category_id ==  bookmarkCategoryId) {
            if (word == null) {
                return null;
            }
            sql = String.format(
                    "SELECT %s FROM categories_items "
                            + " INNER JOIN items ON categories_items.item_id = items.id "
                            + " WHERE items.key = %s " +
                            " LIMIT 1",
                    joinedProjection, DatabaseUtils.sqlEscapeString(word));
            AppLog.logError("sql => " + sql);
        }

        JSONObject item = SqliteUtils.queryFirstJson(getReadableDb(), sql);
        if (item == null) {

            return null;
        }


        // The row is relabelled with the bookmark category and mask; its in-category positions
        // become the 1-based index of the bookmark whose trimmed word equals the item key, or keep
        // the row's own values if none match.
        if(category_id == bookmarkCategoryId){
            try {

                item.putOpt("categories_items_category_id", bookmarkCategoryId);
                item.putOpt("categories_items_category_mask", categoryMask);

                if(bookmark_array != null){
                    for (int i = 0; i<bookmark_array.length(); i++){
                        JSONObject oj = bookmark_array.optJSONObject(i);
                        AppLog.logError("'"+current_word_item.item.key+"' <=obj=>obj=>  '"+oj.toString()+"'");

                        // An entry with empty concise text has angle brackets in its word turned
                        // into parentheses, written back into the shared bookmark entry; "a<b>"
                        // becomes "a(b)".
                        if(oj.optString("concise","").trim().length()<1){
                            oj.putOpt("word", oj.optString("word").replace("<" , "("));

                            oj.putOpt("word", oj.optString("word").replace(">" , ")"));

                        }

                        // The loop does not stop at a match, so when several entries match, the
                        // last one's index is kept.
                        if(oj.optString("word").trim().equals(current_word_item.item.key.trim())){
                            item.putOpt("categories_items_position_in_category", i+1);
                            item.putOpt("categories_items_position_abc_in_category", i+1);
                        }

                    }

                }



            } catch (JSONException e) {
                AppLog.logError("JSON JSONException => "+e.getLocalizedMessage());
                e.printStackTrace();
            }

        }

        attachCategory(item);

        return CategoryItem.fromJson(item);
    }

    /**
     * Rows with delete_flag 1 are the ones the listing queries show, so 0 hides the item from
     * them; the folder count in DeleteDatabase is refreshed afterwards.
     */
    public void updateDeleteFlag(int item_id, int d_flag) {

        String sql = String.format("Update items set delete_flag=%d where id=%d", d_flag, item_id);
        getReadableDb().execSQL(sql);

        DeleteDatabase deleteDatabase = DeleteDatabase.getInstance(context);
        int fid =  deleteDatabase.getFavoriteFolderId();
        deleteDatabase.updateFolderCount(fid);

    }

    /**
     * Returns the first non-deleted row for the item in any category, with the category taken from
     * that row.
     */
    public CategoryItem findCategoryItemByItem(int item_id) {

        String sql = String.format(
                "SELECT %s FROM categories_items "
                        + " INNER JOIN items ON categories_items.item_id = items.id "
                        + " WHERE categories_items.item_id = %d " +
                        "  AND delete_flag=1 " +
                        " LIMIT 1",
                joinedProjection, item_id);


        JSONObject item = SqliteUtils.queryFirstJson(getReadableDb(), sql);
        if (item == null) {
            return null;
        }



        attachCategory(item);
        return CategoryItem.fromJson(item);
    }

    /**
     * A true flag keeps only rows with delete_flag 1; false matches the item whatever its flag.
     */
    public CategoryItem findCategoryItemByItemId(int item_id, boolean delete) {

        String delete_flag = ( delete ?  " AND delete_flag=1 " : " ");

        String sql = String.format(
                "SELECT %s FROM categories_items "
                        + " INNER JOIN items ON categories_items.item_id = items.id "
                        + " WHERE categories_items.item_id = %d" + delete_flag + " LIMIT 1",
                joinedProjection, item_id);

        JSONObject item = SqliteUtils.queryFirstJson(getReadableDb(), sql);
        if (item == null) {
            return null;
        }



        attachCategory(item);
        return CategoryItem.fromJson(item);
    }

    protected JSONObject getBookmarkJson(Direction direction) {
        // NEXT => >, ASC
        // PREV => <, DESC
        return getBookmarkJsonFor(direction, sortMode);
    }

    /**
     * Returns the neighbouring row as JSON with its category attached, or null. Inside the
     * bookmark category it walks bookmark_array by index; otherwise, or after the last bookmark,
     * it queries the nearest row in the selected mask.
     */
    protected JSONObject getBookmarkJsonFor(Direction direction, SortMode sortMode) {
        String relation;
        String order;
        JSONObject item;
        Base64Codec base64 = new Base64Codec();

        try {
            relation = Direction.NEXT == direction ? ">" : "<";
            order = Direction.NEXT == direction ? "ASC" : "DESC";
            String positionColumn = SortMode.PLANNED == sortMode ? "categories_items.position" : "categories_items.position_abc";

            // Outside the bookmark category the global position column of the sort mode is used.
            int position = SortMode.PLANNED == sortMode ? currentItem.position : currentItem.position_abc;


            if(currentItem.category_id == bookmarkCategoryId){
                // Bookmark rows carry their 1-based array index in the in-category columns, so
                // that index is the position here.
                position =  (SortMode.PLANNED == sortMode ? currentItem.position_in_category : currentItem.position_abc_in_category );
                AppLog.logDebug("current.position => "+position+" current.category_id2 => "+currentItem.category_id);

            }
            AppLog.logDebug("current.position => "+position+" current.category_id => "+currentItem.category_id);

            JSONObject finalJSONObject = null;
            // Bookmark walk: bookmark_index is position±1, and the loop only acts once i reaches
            // that index. Example: current position 2 and NEXT gives index 3, so array element 2
            // is looked up by key. If the index is below 1, null is returned. If it is past the
            // array length, the loop ends and control falls through to the mask query below, which
            // then starts before the table's first position.
            if (currentItem.category.title.equals("즐겨찾기")) {
                for(int i = 1; i<=bookmark_array.length(); i++){
                    int bookmark_index = (Direction.NEXT == direction ? 1 : -1) + position;
                    AppLog.logDebug("current.position => "+position+" current.category_id3 => "+currentItem.category_id+" bookmark_index =>"+bookmark_index);

                    if(bookmark_index<1){
                        return null;
                    }else if(bookmark_index>i){
                        continue;
                    }
                    try {
                        // Array element i-1 is the bookmark at 1-based index i.
                        JSONObject oj = bookmark_array.optJSONObject(i-1);

                        if(oj.optString("concise","").trim().length()<1){
                            oj.putOpt("word", oj.optString("word").replace("<" , "("));

                            oj.putOpt("word", oj.optString("word").replace(">" , ")"));

                        }


                        // The key-only lookup has no delete_flag filter, so a bookmark whose item
                        // is flagged deleted is still returned.
                        String sql = String.format(
                                "SELECT %s FROM categories_items "
                                        + " INNER JOIN items ON categories_items.item_id = items.id "
                                        + " WHERE items.key = %s " +
                                        " LIMIT 1",
                                joinedProjection, DatabaseUtils.sqlEscapeString(
                                        Base64Codec.decode(base64.encode(oj.optString("word")))
                                ));

                        AppLog.logError("SQL ==> "+sql);

                        finalJSONObject = SqliteUtils.queryFirstJson(getReadableDb(), sql);

                        try {


                            // The fetched row is relabelled with the bookmark category and the
                            // bookmark index. Then moving again from it stays inside
                            // bookmark_array order. A missing row is left null for the checks below.
                            if (finalJSONObject != null) {
                                finalJSONObject.putOpt("categories_items_category_id", bookmarkCategoryId);
                                finalJSONObject.putOpt("categories_items_category_mask", categoryMask);

                                finalJSONObject.putOpt("categories_items_position_in_category", bookmark_index);

                                finalJSONObject.putOpt("categories_items_position_abc_in_category", bookmark_index);
                            }

                        } catch (JSONException e) {
                            AppLog.logError("JSON JSONException => "+e.getLocalizedMessage());
                            e.printStackTrace();

                        }


                        if(finalJSONObject != null){
                            attachCategory(finalJSONObject);
                        }

                        if(Direction.PREV == direction){
                            if(finalJSONObject == null){
                                return null;
                            }

                        }
                        return finalJSONObject;
                    }catch (Exception e) {
                        AppLog.logError("Exception => "+e.getLocalizedMessage());
                    }

                }
                position = 0;
            }


            // Strict comparison plus ordering returns the nearest row; example: ABC sort,
            // position_abc 10 and NEXT give the smallest position_abc above 10 among non-deleted
            // rows in the selected mask.
            String sql = String.format(
                    "SELECT %s FROM categories_items "
                            + " INNER JOIN items ON categories_items.item_id = items.id "
                            + " WHERE %s %s %d" +
                            " AND categories_items.category_mask & %d" +
                            " AND delete_flag=1 " +
                            " ORDER BY %s %s" +
                            "   LIMIT 1",
                    joinedProjection, positionColumn, relation, position, getSelectedCategoriesMask(), positionColumn, order);


            item = SqliteUtils.queryFirstJson(getReadableDb(), sql);
        } catch (Exception e) {
            return null;
        }

        if (item != null) {
            attachCategory(item);
        }
        return item;
    }

    /**
     * Bookmark category entries give their 1-based array index by id; any other item gives its
     * 0-based rank, the count of selected non-deleted rows before its position.
     */
    public int findItemPosition(int category_id, int item_id) {
        AppLog.logDebug("findCategoryItemPosition "+category_id+", item_id => "+item_id+" bookmark_category_id =>"+bookmarkCategoryId);

        if(category_id == bookmarkCategoryId && bookmark_array != null){
            for (int i = 0; i<bookmark_array.length(); i++){
                JSONObject oj = bookmark_array.optJSONObject(i);
                AppLog.logError("findCategoryItemPosition = > "+oj.toString());

                if(oj.optInt("id") == item_id){
                    return i+1;
                }




            }

        }



        String positionColumn = getPositionColumn();

        String sql = String.format(
                "SELECT %s AS position FROM categories_items "
                        + " INNER JOIN items ON categories_items.item_id = items.id "
                        + "  WHERE categories_items.category_id = %d AND categories_items.item_id = %d" +
                        "  LIMIT 1",
                positionColumn, category_id, item_id);
        AppLog.logDebug( "categoryItemJson => " + sql.toString());

        // Precondition: the category and item must name an existing row, since the result is used
        // without a null check.
        JSONObject categoryItemJson = SqliteUtils.queryFirstJson(getReadableDb(), sql);

        int position = categoryItemJson.optInt("position");


        // Example: an item at position 7 with selected rows at positions 2, 5 and 7 gives a count
        // of 2.
        sql = String.format("SELECT count(*) AS count FROM categories_items " +
                        "INNER JOIN items ON categories_items.item_id = items.id  " +
                        "  WHERE categories_items.category_mask & %d " +
                        "AND %s < %d "+
                        " AND delete_flag=1 "+
                        " ORDER BY  %s ASC",
                getSelectedCategoriesMask(), positionColumn, position, positionColumn);

        return SqliteUtils.queryFirstJson(getReadableDb(), sql).optInt("count");
    }

    /**
     * Bookmark category words are matched by trimmed text to their 1-based array index; otherwise
     * the item's position by key is found and the selected non-deleted rows before it are counted.
     */
    public int findWordPosition(int category_id, String word) {
        AppLog.logError("findCategoryItemPosition "+category_id+": word => "+word+" bookmark_category_id =>"+bookmarkCategoryId);

        if(category_id == bookmarkCategoryId ){
            AppLog.logError("findCategoryItemPosition "+category_id+": bookmark_array.length()  =>"+(bookmark_array != null ? bookmark_array.length() : 0));
            if(bookmark_array != null){

                for (int i = 0; i<bookmark_array.length(); i++){
                    JSONObject oj = bookmark_array.optJSONObject(i);
                    AppLog.logError("findCategoryItemPosition = > "+oj.toString());

                    // A null word throws here when bookmarks exist.
                    if(oj.optString("word").trim().equals(word.trim())){
                        AppLog.logError(i+"findCategoryItemPosition = > i+1 => "+(i+1));
                        return i+1;
                    }




                }
            }

        }


        Base64Codec base64 = new Base64Codec();
        try {
            word = Base64Codec.decode(base64.encode(word ));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String positionColumn = getPositionColumn();

        String sql = String.format(
                "SELECT %s AS position FROM categories_items "
                        + " INNER JOIN items ON categories_items.item_id = items.id "
                        + "  WHERE categories_items.category_id = %d AND items.key = %s" +
                        "  LIMIT 1",
                positionColumn, category_id, DatabaseUtils.sqlEscapeString(word));
        AppLog.logDebug( "categoryItemJson => " + sql.toString());

        // A bookmark entry whose word is no longer in the bookmark array is found by its key alone.
        JSONObject categoryItemJson = category_id == bookmarkCategoryId
                ? SqliteUtils.queryFirstJsonWithArgs(getReadableDb(), String.format("SELECT %s AS position FROM categories_items"
                        + " INNER JOIN items ON categories_items.item_id = items.id WHERE items.key = ? LIMIT 1", positionColumn), new String[]{word})
                : SqliteUtils.queryFirstJson(getReadableDb(), sql);

        // Precondition: the word must have a row, since the result is used without a null check.
        int position = categoryItemJson.optInt("position");


        sql = String.format("SELECT count(*) AS count FROM categories_items " +
                        "INNER JOIN items ON categories_items.item_id = items.id  " +
                        " WHERE categories_items.category_mask & %d "  +
                        "AND %s < %d "+
                        " AND delete_flag=1 "+
                        " ORDER BY %s ASC",
                getSelectedCategoriesMask(), positionColumn, position, positionColumn);

        return SqliteUtils.queryFirstJson(getReadableDb(), sql).optInt("count");
    }


    /**
     * Like findCategoryItem, but by word: the bookmark category is matched by key alone and
     * relabelled with the bookmark id, mask and, where a bookmark's word matches, its 1-based
     * array index.
     */
    public CategoryItem findCategoryItemByWord(int category_id, String word) {
        Base64Codec base64 = new Base64Codec();
        try {
            word = Base64Codec.decode(base64.encode(word ));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sql = String.format(
                "SELECT %s FROM categories_items "
                        + " INNER JOIN items ON categories_items.item_id = items.id "
                        + " WHERE categories_items.category_id = %d AND items.key = %s " +
                        "  AND delete_flag=1 " +
                        " LIMIT 1",
                joinedProjection, category_id, DatabaseUtils.sqlEscapeString(word));

        if(category_id ==  bookmarkCategoryId) {
            sql = String.format(
                    "SELECT %s FROM categories_items "
                            + " INNER JOIN items ON categories_items.item_id = items.id "
                            + " WHERE items.key = %s " +
                            " LIMIT 1",
                    joinedProjection, DatabaseUtils.sqlEscapeString(word));
        }



        JSONObject item = SqliteUtils.queryFirstJson(getReadableDb(), sql);
        if (item == null) {
            return null;
        }



        if(category_id == bookmarkCategoryId){
            try {

                item.putOpt("categories_items_category_id", bookmarkCategoryId);
                item.putOpt("categories_items_category_mask", categoryMask);

                if(bookmark_array != null){
                    // The loop does not stop at a match, so the last matching entry's index is
                    // kept.
                    for (int i = 0; i<bookmark_array.length(); i++){
                        JSONObject oj = bookmark_array.optJSONObject(i);
                        try {
                            // The round-tripped word is compared as it stands.
                            if(oj.optString("word").equals(word)){

                                item.putOpt("categories_items_position_in_category", i+1);
                                item.putOpt("categories_items_position_abc_in_category", i+1);

                                AppLog.logError("json ==>"+item.toString());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }



            } catch (JSONException e) {
                AppLog.logError("JSON JSONException => "+e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        attachCategory(item);

        return CategoryItem.fromJson(item);
    }

    /**
     * With bookmarks in the selection, the current item's position is resolved by its word, so a
     * bookmark-labelled item yields its array index; otherwise it is resolved by item id. The log
     * line runs the same lookup, so that branch queries twice.
     */
    public int getCurrentPosition() {

        AppLog.logInfo("getSelectedCategoriesMask => "+getSelectedCategoriesMask()+ " mask_number => "+categoryMask);

        AppLog.logDebug("current().category_id => "+getCurrentItem().category_id+" current().item.key =>"+getCurrentItem().item.key);
        if( (getSelectedCategoriesMask()&categoryMask)>0){

            AppLog.logError("findCategoryItemWord(current().category_id, current().item.key) => "+findWordPosition(getCurrentItem().category_id, getCurrentItem().item.key));
            return findWordPosition(getCurrentItem().category_id, getCurrentItem().item.key);



        }
        return findItemPosition(getCurrentItem().category_id, getCurrentItem().item_id);
    }

    protected CategoryItem findFirstCategoryItem() {
        JSONObject json;
        AppLog.logDebug("findFirstCategoryItem() ");

        String positionColumn = getPositionColumn();



        // With bookmarks selected, the first bookmark's word is looked up among non-deleted items
        // and relabelled as bookmark index 1; otherwise, or if that fails, the first row of the
        // selected mask in sort order is used.
        if( (getSelectedCategoriesMask()&categoryMask)>0){
            if(bookmark_array != null && bookmark_array.length()>0){
                JSONObject oj = bookmark_array.optJSONObject(0);

                if(oj != null){
                    Base64Codec base64 = new Base64Codec();
                    json = null;
                    try {
                        String word = Base64Codec.decode(base64.encode(oj.optString("word")));
                        json = SqliteUtils.queryFirstJson(getReadableDb(), String.format("SELECT %s FROM categories_items " +
                                        " INNER JOIN items ON categories_items.item_id = items.id " +
                                        " WHERE items.key=%s and delete_flag=1" +
                                        " LIMIT 1 ",
                                joinedProjection, DatabaseUtils.sqlEscapeString(word)));
                        // If the word has no row, json is null and toString throws; the catch
                        // leaves json null, sending control to the fallback below.
                        AppLog.logError("s =>"+json.toString());
                        json.put("categories_items_category_id", bookmarkCategoryId);
                        json.put("categories_items_category_mask", categoryMask);
                        AppLog.logError("json "+json.toString());
                        json.put("categories_items_position_abc_in_category", 1);
                        json.put("categories_items_position_in_category", 1);
                        json.put("categories_items_position", 1);

                    }catch (Exception e){
                        AppLog.logError("ERROR+=>"+e.getLocalizedMessage());
                    }
                    // The first bookmark's word is known or gone: the walk starts at the table.
                    if (json == null) {
                        json = SqliteUtils.queryFirstJson(getReadableDb(), String.format("SELECT %s FROM categories_items  " +
                                        "INNER JOIN items ON categories_items.item_id = items.id   WHERE categories_items.category_mask & %d and delete_flag=1" +
                                        " ORDER BY  %s  ASC LIMIT 1",
                                joinedProjection, getSelectedCategoriesMask(), positionColumn));
                    }
                }else{

                    json = SqliteUtils.queryFirstJson(getReadableDb(), String.format("SELECT %s FROM categories_items  " +
                                    "INNER JOIN items ON categories_items.item_id = items.id   WHERE categories_items.category_mask & %d and delete_flag=1" +
                                    " ORDER BY  %s  ASC LIMIT 1",
                            joinedProjection, getSelectedCategoriesMask(), positionColumn));
                }



            }else{
                json = SqliteUtils.queryFirstJson(getReadableDb(), String.format("SELECT %s FROM categories_items  " +
                                "INNER JOIN items ON categories_items.item_id = items.id   WHERE categories_items.category_mask & %d and delete_flag=1" +
                                " ORDER BY  %s  ASC LIMIT 1",
                        joinedProjection, getSelectedCategoriesMask(), positionColumn));
            } }else{
            AppLog.logError("findFirstCategoryItem => 1 ");
            json = SqliteUtils.queryFirstJson(getReadableDb(), String.format("SELECT %s FROM categories_items  INNER JOIN items ON categories_items.item_id = items.id  WHERE categories_items.category_mask & %d and delete_flag=1 ORDER BY %s  ASC LIMIT 1",
                    joinedProjection, getSelectedCategoriesMask(), positionColumn));
        }



        // attachCategory and toString are called on json with no null check. If nothing matches,
        // json is null here and these calls throw.
        attachCategory(json);
        AppLog.logError("findFirstCategoryItem => "+json.toString());
        return CategoryItem.fromJson(json);
    }


    /**
     * Looks up the static description map by category id; a null category gives null.
     */
    @NonNull
    public String getCategoryDescription(@NonNull Category c) {
        if (c == null) return null;
        return categoryDescriptions.get(c.id);
    }

    /**
     * Searches the items table alone, with no delete_flag filter; returns null when the key is
     * absent.
     */
    public Item findItemByKey(@NonNull String key) {
        String sql = String.format(
                "SELECT %s FROM items " +
                        " WHERE items.key = %s" +
                        "   LIMIT 1",
                itemProjection, DatabaseUtils.sqlEscapeString(Base64Codec.decode(new Base64Codec().encode(key))));
        JSONObject json = SqliteUtils.queryFirstJson(getReadableDb(), sql);
        return json == null ? null : Item.fromJson(json);
    }

    /**
     * Linear scan of the alias pairs; with the pair here, 170 returns 200 and any other value
     * returns unchanged.
     */
    int mapMask(int rawMask) {
        for (int[] pair : maskAliasPairs) {
            if (rawMask == pair[0]) {
                return pair[1];
            }
        }
        return rawMask;
    }

    /**
     * Categories load once, but the bookmark category's count is refreshed on every call so it
     * follows the current bookmark array.
     */
    public List<Category> getCategories() {
        if (categoryList == null) {
            setCategories(loadCategories());
        }

        for (int i = 0 ; i< categoryList.size() ; i++) {

            if(categoryList.get(i).title.equals("즐겨찾기")){
                if(bookmark_array == null){
                    categoryList.get(i).item_count = 0;
                }else{
                    categoryList.get(i).item_count = bookmark_array.length();

                }
                categoryList.set(i, categoryList.get(i));

            }

        }



        return categoryList;
    }

    /**
     * Counts non-deleted rows whose category_mask shares any bit with i_mask; an item linked by
     * several matching rows is counted once per row.
     */
    public long countItems(int i_mask) {
        String alias_table = "items" ;

        String sql = String.format("SELECT count(1) as count FROM categories_items "
                + "INNER JOIN " + alias_table + " ON categories_items.item_id = " + alias_table + ".id"

                + " WHERE categories_items.category_mask & "+String.valueOf(i_mask) +
                " AND  delete_flag=1");
        JSONObject item = SqliteUtils.queryFirstJson(getReadableDb(), sql);

        return item.optInt("count");
    }

    protected T self() {
        return (T) this;
    }
}
