/*
 * Keeps bookmark folders and the words saved in them in a local SQLite file, returning rows as
 * JSON objects and arrays through SqliteUtils. Each table orders rows by an integer position where
 * the largest value is at the top. New rows get the current maximum plus 1000, and a moved row
 * goes halfway between its neighbours, with the whole list renumbered to multiples of 1000 when no
 * gap remains. A folder's count column is recomputed after each insert or delete, and a folder
 * grown past maxItems loses its lowest-positioned item. One shared instance is handed out under a
 * reference count, so every getInstance call needs one matching closeInstance.
 */
package alib.word.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import lib.page.core.util.SqliteUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper, created on the first getInstance and cleared when refCount drops back to
     * zero.
     */
    static BookmarkDatabase instance;
    /**
     * Number of getInstance calls not yet balanced by closeInstance.
     */
    static int refCount = 0;

    /**
     * Upper limit on items per folder, enforced in updateFolderCount after each change.
     */
    public int maxItems;
    static int dbVersion = 1;

    private BookmarkDatabase(Context context){
        super(context, "bookmark.db", null, dbVersion);
        this.maxItems = 1000;
    }

    public static synchronized BookmarkDatabase getInstance(Context context){
        if(instance == null){
            // The application context is used so the long-lived singleton does not keep the
            // caller's context.
            instance = new BookmarkDatabase(context.getApplicationContext());
        }
        refCount++;
        return instance;
    }


    public JSONArray getFolders(){
        // Largest position first, so index 0 is the top folder.
        return SqliteUtils.queryJsonArrayWithHelper(this, String.format("SELECT %s FROM %s ORDER BY position DESC", "id, position, name, count", "folders"));
    }

    public JSONObject getLastFolder(){
        return SqliteUtils.queryFirstJsonWithHelper(this, String.format("SELECT %s FROM folders ORDER BY position DESC LIMIT 1", "id, position, name, count"));
    }

    public JSONObject addFolder(String folderName){
        // Read before the insert so the new folder lands 1000 above the current top; with no
        // folders the first one gets 1000.
        Integer lastPosition = getLastFolderPosition();
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.execSQL(
                    "INSERT INTO folders (position, name, count, created_at, updated_at)" +
                            " VALUES (?,?, 0, strftime('%s','now'), strftime('%s','now'));"
                    ,
                    new Object[]{lastPosition + 1000, folderName}
            );
        }
        // The new folder has the highest position, so the top row returned here is the folder just
        // inserted.
        return getLastFolder();
    }

    /**
     * The order text is placed verbatim after ORDER BY, so the caller passes a column expression
     * such as "position DESC".
     */
    public JSONArray getItemsInFolder(int folderId, String order){
        return SqliteUtils.queryJsonArrayWithHelper(this,
                String.format(
                        "SELECT id, position, word, concise, created_at " +
                        " FROM item_bookmarks WHERE folder_id='"+folderId+"' ORDER BY "+order
                )
        );
    }

    public JSONObject getLastItem(int folderId){
        return SqliteUtils.queryFirstJsonWithHelper(this,
                String.format(
                        "SELECT %s FROM %s WHERE folder_id = %d ORDER BY position DESC LIMIT 1",
                        "id, position, word, concise, created_at",
                        "item_bookmarks", folderId
                )
        );
    }

    /**
     * Adds a word at the top of a folder and returns the stored row; a null id is inserted as NULL
     * into the INTEGER PRIMARY KEY, so SQLite assigns the next rowid.
     */
    public JSONObject addItem(
            @NonNull Integer folderId,
            @NonNull String word,
            @Nullable String concise,
            @Nullable Integer id
    ) throws Exception {

        // Example: if the folder's top item sits at 5000 the new one gets 6000; an empty folder
        // gives 0, so the first item gets 1000.
        Integer lastPosition = getLastItemPosition(folderId);
        JSONObject item = SqliteUtils.queryFirstJsonWithHelper(this, String.format(
                "SELECT id FROM %s WHERE folder_id = %d AND word = %s",
                "item_bookmarks", folderId, DatabaseUtils.sqlEscapeString(word))
        );
        // A word already in this folder is refused with an Exception before anything is written;
        // the same word may still exist in other folders.
        if (item != null){
            throw new Exception("ERROR");
        }

        try (SQLiteDatabase db = getWritableDatabase()) {
            db.execSQL(
                    "INSERT INTO item_bookmarks " +
                            "(id , folder_id, position, word, concise, created_at)" +
                            " VALUES (?,?,?,?,?, strftime('%s','now'));"
                    ,
                    new Object[]{
                            id, folderId, lastPosition + 1000,
                            word, concise
                    }
            );
        }
        // The recount may delete the folder's oldest item when the limit is exceeded; the new item
        // is at the top, so getLastItem still returns it.
        updateFolderCount(folderId);
        return getLastItem(folderId);
    }

    /**
     * Rewrites word and concise and resets created_at to now while keeping the position; the
     * doubled %% survives String.format as the %s that strftime needs.
     */
    public void updateItem(Integer itemId, String word, String concise){
        SqliteUtils.execSql(
                this,
                String.format("UPDATE %s SET word =%s,concise=%s,created_at = strftime('%%s','now') WHERE id = %d;", "item_bookmarks",
                        DatabaseUtils.sqlEscapeString(String.valueOf(word)), concise == null ? "NULL" : DatabaseUtils.sqlEscapeString(concise), itemId)
        );
    }

    public void updateFolderCount(Integer folderId){
        JSONObject item = SqliteUtils.queryFirstJsonWithHelper(
                this,
                String.format("SELECT count(*) AS count FROM item_bookmarks WHERE folder_id = %d", folderId)
        );
        // Only one item is removed per call, which covers one insert at a time. Example: with
        // maxItems 1000 and 1001 rows, the lowest item is deleted and 1000 is stored.
        int count = item.optInt("count");
        if (count > this.maxItems){
            this.removeOldestItem(folderId);
            count = this.maxItems;
        }
        String sql = String.format("UPDATE folders SET count = %d WHERE id = %d;", count, folderId);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.execSQL(sql);
        }
    }

    /**
     * Looks up the folder named "recent" and creates it when absent, so the caller gets an id
     * either way.
     */
    public Integer getRecentFolderId(){
        JSONObject item = SqliteUtils.queryFirstJsonWithHelper(
                this,
                String.format(
                        "SELECT id FROM %s WHERE name = %s",
                        "folders", DatabaseUtils.sqlEscapeString("recent"))
        );
        Integer id;
        if (item == null){
           id = this.addFolder("recent").optInt("id");
        } else {
           id = item.optInt("id");
        }
        return id;
    }

    /**
     * Same lookup-or-create as getRecentFolderId, for the folder named "favorite".
     */
    public Integer getFavoriteFolderId(){
        JSONObject item = SqliteUtils.queryFirstJsonWithHelper(
                this,
                String.format(
                        "SELECT id FROM %s WHERE name = %s",
                        "folders", DatabaseUtils.sqlEscapeString("favorite"))
        );
        Integer id;
        if (item == null){
            id = this.addFolder("favorite").optInt("id");
        } else {
            id = item.optInt("id");
        }
        return id;
    }

    /**
     * prevItemId is the neighbour that will sit above the moved item (higher position) and
     * nextItemId the one below. A missing neighbour marks an end of the list.
     */
    public void moveItem(Integer itemToMoveId, Integer prevItemId, Integer nextItemId){
        JSONObject item, prevItem, nextItem;
        // Only folder_id is read for the moved row and only position for the neighbours, which is
        // all the placement needs.
        item      = SqliteUtils.queryRowByIdWithHelper(this, "item_bookmarks", "folder_id", itemToMoveId);
        Integer folderId = item.optInt("folder_id");
        prevItem  = SqliteUtils.queryRowByIdWithHelper(this, "item_bookmarks", "position",  prevItemId);
        nextItem  = SqliteUtils.queryRowByIdWithHelper(this, "item_bookmarks", "position",  nextItemId);

        Integer newPosition;
        if (prevItem == null){
            // 移動後の地位が一番上だった場合
            newPosition = getLastItemPosition(folderId) + 1000;

        } else if (nextItem == null) {
            // 移動後の地位が一番下だった場合
            newPosition = -1;
        } else {
            int prevPos = prevItem.optInt("position");
            int nextPos = nextItem.optInt("position");
            // Example: neighbours at 3000 and 2000 give 2500. Neighbours at 2000 and 1999 give
            // 1999, equal to nextPos, so no gap is left: the folder is renumbered to multiples of
            // 1000 and the move retried, which then finds a 1000-wide gap.
            newPosition = (prevPos + nextPos) / 2;
            if (nextPos == newPosition) {
                reorderItems(folderId);
                moveItem(itemToMoveId, prevItemId, nextItemId);
                return;
            }
        }
        updatePosition("item_bookmarks", itemToMoveId, newPosition);
        // -1 sorts below every positive position, so renumbering puts the item last and gives it
        // 1000.
        if (newPosition == -1) {
            reorderItems(folderId);
        }
    }

    /**
     * Folders are placed the same way as items, but across the whole folders table rather than
     * within one folder.
     */
    public void moveFolder(Integer itemToMoveId, Integer prevItemId, Integer nextItemId){
        JSONObject prevItem, nextItem;
        prevItem  = SqliteUtils.queryRowByIdWithHelper(this, "folders", "id, position",  prevItemId);
        nextItem  = SqliteUtils.queryRowByIdWithHelper(this, "folders", "id, position",  nextItemId);

        Integer newPosition;
        if (prevItem == null){
            // 移動後の地位が一番上だった場合
            newPosition = getLastFolderPosition() + 1000;

        } else if (nextItem == null) {
            // 移動後の地位が一番下だった場合
            newPosition = -1;
        } else {
            int prevPos = prevItem.optInt("position");
            int nextPos = nextItem.optInt("position");
            newPosition = (prevPos + nextPos) / 2;
            if (nextPos == newPosition) {
                reorderFolders();
                moveFolder(itemToMoveId, prevItemId, nextItemId);
                return;
            }
        }
        updatePosition("folders", itemToMoveId, newPosition);
        if (newPosition == -1) {
            reorderFolders();
        }
    }

    /**
     * Position and id are formatted as integers; the table name comes from callers in this class.
     */
    private void updatePosition(String table, Integer id, int position) {
        String sql = String.format("UPDATE %s SET position = %d WHERE id = %d", table, position, id);
        try(SQLiteDatabase db = getWritableDatabase() ){
            db.execSQL(sql);
        }
    }


    /**
     * The folder's count column is not recomputed here.
     */
    public void deleteItemsInFolder(Integer folderId){
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.execSQL("DELETE FROM item_bookmarks WHERE folder_id = ?", new Object[]{folderId});
        }
    }

    /**
     * Reads the row first to learn its folder; an unknown id changes nothing. After the delete the
     * folder is recounted.
     */
    public Void deleteItem(int itemId){

        JSONObject item = SqliteUtils.queryRowByIdWithHelper(
                this,
                "item_bookmarks",
                "id, folder_id, position, word, concise, created_at",
                itemId
        );
        if (item == null){
            return null;
        }
        this.deleteById("item_bookmarks", itemId);

        this.updateFolderCount(item.optInt("folder_id"));
        return null;
    }

    private void deleteById(String table, Integer id){
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.execSQL(String.format("DELETE FROM %s where id = ?", table), new String[]{id.toString()});
        }
    }

    /**
     * New items go on top, so the lowest position is the oldest item. deleteItem recounts the
     * folder again after this removal.
     */
    private void removeOldestItem(Integer folderId){
        JSONObject item = SqliteUtils.queryFirstJsonWithHelper(
                this,
                String.format(
                        "SELECT %s FROM %s WHERE folder_id = %d ORDER BY position ASC LIMIT 1",
                        "id", "item_bookmarks", folderId)
        );
        this.deleteItem(item.optInt("id"));
    }


    /**
     * Returns 0 for an empty folder so that the first item gets position 1000.
     */
    private Integer getLastItemPosition(int folderId){
        Integer position = 0;
        JSONObject item = this.getLastItem(folderId);
        if (item != null) {
            position = item.optInt("position");;
        }
        return position;
    }

    public Integer getLastFolderPosition(){
        Integer position = 0;
        JSONObject item = this.getLastFolder();
        if (item != null) {
            position = item.optInt("position");;
        }
        return position;
    }

    /**
     * Reading in descending order keeps the current order: the top item gets n*1000 and the bottom
     * one 1000.
     */
    public void reorderItems(Integer folderId){
        JSONArray items = this.getItemsOrdered(folderId, true);
        this.reorderPositions("item_bookmarks", toIdArray(items));
    }

    public void reorderFolders(){
        JSONArray items = this.getFolders();
        this.reorderPositions("folders", toIdArray(items));
    }

    private Integer[] toIdArray(JSONArray list){
        List<Integer> ids = new ArrayList<>(list.length());
        // A row without an id contributes 0.
        for( int i = 0; i < list.length() ; i++ ){
            JSONObject obj = list.optJSONObject(i);
            int id = obj.optInt("id");
            ids.add(id);
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    // Assigns evenly spaced positions, highest to the first id
    public void reorderPositions(
            String table,
            Integer[] orderedItemIds
    ){
        // Statements are built first and then run on one writable handle. Example: three ids get
        // 3000, 2000 and 1000.
        List<String> executes = new ArrayList<>(orderedItemIds.length);

        for(int i = 0; i < orderedItemIds.length; i++) {
            executes.add(
                    String.format(
                            "UPDATE %s SET position = %d WHERE id = %d;",
                            table, (orderedItemIds.length - i) * 1000, orderedItemIds[i]
                    )
            );
        }
        try (SQLiteDatabase db = getWritableDatabase()) {
            for( String execute : executes    ){
                db.execSQL(execute);
            }
        }
    }

    /**
     * With descending true the top item comes first, as reorderItems expects.
     */
    public JSONArray getItemsOrdered(int folderId, boolean descending){
        return SqliteUtils.queryJsonArrayWithHelper(this,
                String.format(
                        "SELECT %s FROM %s WHERE folder_id = %d ORDER BY position %s",
                        "id, position, word, concise, created_at", "item_bookmarks", folderId,
                        descending ? "DESC" : "ASC"
                )
        );
    }

    // create
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the file is first created; onUpgrade does nothing at version 1.
        db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, position INTEGER, name TEXT, count INTEGER, created_at INTEGER, updated_at INTEGER);");
        db.execSQL("CREATE TABLE item_bookmarks (id INTEGER PRIMARY KEY, folder_id INTEGER, position INTEGER, word TEXT, concise TEXT, categories_info TEXT, created_at INTEGER);");
        // Indexes cover the lookups the methods run: by folder, by folder and position, by folder
        // and word, and by folder and date.
        db.execSQL("CREATE INDEX folder_id_on_item_bookmarks            ON item_bookmarks (folder_id);");
        db.execSQL("CREATE INDEX folder_id_position_on_item_bookmarks   ON item_bookmarks (folder_id, position);");
        db.execSQL("CREATE INDEX folder_id_word_on_item_bookmarks       ON item_bookmarks (folder_id, word);");
        db.execSQL("CREATE INDEX folder_id_created_at_on_item_bookmarks ON item_bookmarks (folder_id, created_at);");
        db.execSQL("CREATE INDEX position_on_folders ON folders (position);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    // Releases one reference; the shared instance is closed when none remain
    public static synchronized void closeInstance(){
        try{
            refCount--;
            if(refCount == 0){
                if(instance != null){
                    instance.close();
                    instance = null;
                }
            }
        }catch(Exception e){
        }

        // Checked after the decrement, so closing more often than opening leaves refCount negative
        // and throws.
        if(refCount < 0) {
            throw new RuntimeException("getInstant(ctx) - closeInstance() matching failed! Call getInstance first or closeInstance twice");
        }
    }




}
