/*
 * Keeps folders and their words in a separate SQLite file named delete.db, returning rows as JSON
 * through SqliteUtils. Rows are ordered by an integer position with the highest at the top.
 * Inserts go 1000 above the current top, moves go halfway between neighbours, and a folder is
 * renumbered to multiples of 1000 when two neighbours leave no gap. Each insert or delete
 * recomputes the folder's stored count and trims the folder to maxItems. A reference-counted
 * singleton is shared, so every getInstance must be paired with one closeInstance.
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
import lib.page.core.log.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper, set on the first getInstance and cleared when the last reference is released.
     */
    static DeleteDatabase instance;

    /**
     * Count of getInstance calls still awaiting a closeInstance.
     */
    static int refCount = 0;

    /**
     * Largest number of items a folder keeps; updateFolderCount removes the oldest item beyond it.
     */
    public int maxItems = 1000;
    static int dbVersion = 1;
    private DeleteDatabase(Context context){
        super(context, "delete.db", null, dbVersion);
    }

    public static synchronized DeleteDatabase getInstance(Context context){
        if(instance == null){
            // Built from the application context, which outlives any single screen.
            instance = new DeleteDatabase(context.getApplicationContext());
        }
        refCount++;
        return instance;
    }


    public JSONObject getLastFolder(){
        // The highest position is the top folder, and it is the one addFolder has just inserted.
        return SqliteUtils.queryFirstJsonWithHelper(this, String.format("SELECT %s FROM folders ORDER BY position DESC LIMIT 1", "id, position, name, count"));
    }
    public JSONObject addFolder(String folderName){
        // A new folder goes 1000 above the current top, or at 1000 when none exist.
        Integer lastPosition = getLastFolderPosition();
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.execSQL(
                    "INSERT INTO folders (position, name, count, created_at, updated_at)" +
                            " VALUES (?,?, 0, strftime('%s','now'), strftime('%s','now'));"
                    ,
                    new Object[]{lastPosition + 1000, folderName}
            );
        }
        return getLastFolder();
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
     * Inserts a word at the top of a folder and returns the stored row; passing null for id lets
     * SQLite choose the rowid.
     */
    public JSONObject addItem(
            @NonNull Integer folderId,
            @NonNull String word,
            @Nullable String concise,
            @Nullable Integer id
    ) throws Exception {

        // Example: an existing top item at 7000 places the new word at 8000.
        Integer lastPosition = getLastItemPosition(folderId);
        JSONObject item = SqliteUtils.queryFirstJsonWithHelper(this, String.format(
                "SELECT id FROM %s WHERE folder_id = %d AND word = %s",
                "item_bookmarks", folderId, DatabaseUtils.sqlEscapeString(word))
        );
        // A word already stored in the same folder causes an Exception, and nothing is inserted.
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
        // Recounting can drop the oldest item when the folder is over the limit; the new item
        // stays on top for getLastItem.
        updateFolderCount(folderId);
        return getLastItem(folderId);
    }
    /**
     * Replaces word and concise and stamps created_at with the current time; %% turns into the
     * literal %s that strftime reads.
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
        // Example: 1001 rows with maxItems 1000 remove one bottom item and store 1000 as the
        // count.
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
     * Finds the folder named "recent" or creates it, returning its id in both cases.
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
     * Finds or creates the folder named "favorite" in the same way.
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
     * The new place lies between prevItemId (above) and nextItemId (below); a null neighbour row
     * means the item goes to that end of the list.
     */
    public void moveItem(Integer itemToMoveId, Integer prevItemId, Integer nextItemId){
        JSONObject item, prevItem, nextItem;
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
            // Example: 4000 and 3000 give 3500; 3000 and 2999 give 2999, equal to nextPos, so the
            // folder is renumbered and the move repeated with a 1000-wide gap.
            newPosition = (prevPos + nextPos) / 2;
            if (nextPos == newPosition) {
                reorderItems(folderId);
                moveItem(itemToMoveId, prevItemId, nextItemId);
                return;
            }
        }
        updatePosition("item_bookmarks", itemToMoveId, newPosition);
        // The temporary -1 is the lowest value, so renumbering puts the item at the bottom with
        // position 1000.
        if (newPosition == -1) {
            reorderItems(folderId);
        }
    }
    /**
     * Writes one integer position into the given table for one id.
     */
    private void updatePosition(String table, Integer id, int position) {
        String sql = String.format("UPDATE %s SET position = %d WHERE id = %d", table, position, id);
        try(SQLiteDatabase db = getWritableDatabase() ){
            db.execSQL(sql);
        }
    }
    /**
     * Unknown ids are ignored; otherwise the row is removed and its folder recounted from the
     * folder_id read beforehand.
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
     * Deletes the bottom item, which is the oldest because inserts always go on top; deleteItem
     * then recounts the folder.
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
     * 0 when the folder is empty, so the first insert lands at 1000.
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
     * Descending order keeps the current sequence while spacing positions 1000 apart.
     */
    public void reorderItems(Integer folderId){
        JSONArray items = this.getItemsOrdered(folderId, true);
        this.reorderPositions("item_bookmarks", toIdArray(items));
    }
    private Integer[] toIdArray(JSONArray list){
        List<Integer> ids = new ArrayList<>(list.length());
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
        // Example: four ids receive 4000, 3000, 2000 and 1000, all run on one writable handle.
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
     * descending true returns the top item first.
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
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates both tables and their lookup indexes when the file is first made.
        try {
            db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, position INTEGER, name TEXT, count INTEGER, created_at INTEGER, updated_at INTEGER);");
            db.execSQL("CREATE TABLE item_bookmarks (id INTEGER PRIMARY KEY, folder_id INTEGER, position INTEGER, word TEXT, concise TEXT, categories_info TEXT, created_at INTEGER);");
            db.execSQL("CREATE INDEX folder_id_on_item_bookmarks            ON item_bookmarks (folder_id);");
            db.execSQL("CREATE INDEX folder_id_position_on_item_bookmarks   ON item_bookmarks (folder_id, position);");
            db.execSQL("CREATE INDEX folder_id_word_on_item_bookmarks       ON item_bookmarks (folder_id, word);");
            db.execSQL("CREATE INDEX folder_id_created_at_on_item_bookmarks ON item_bookmarks (folder_id, created_at);");
            db.execSQL("CREATE INDEX position_on_folders ON folders (position);");
        } catch (Exception e) {
            // A failure while building the schema is logged instead of thrown, so creation
            // continues with whatever statements succeeded.
            AppLog.logError(e.getLocalizedMessage());
        }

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

        // An unmatched closeInstance leaves refCount negative, and the check after the decrement
        // throws.
        if(refCount < 0) {
            throw new RuntimeException("getInstant(ctx) - closeInstance() matching failed! Call getInstance first or closeInstance twice");
        }
    }

}
