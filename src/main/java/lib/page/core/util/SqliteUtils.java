package lib.page.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SqliteUtils
 *
 */
public class SqliteUtils {

  public static JSONObject queryRowById(SQLiteDatabase db, String tbl, String key, Integer id) {
    // Only the id is bound; key and tbl are inserted into the SQL text as they are.
    String sql = String.format("SELECT %s FROM %s WHERE id = ?", key, tbl);
    JSONObject ret = queryFirstJsonWithArgs(db, sql, new String[] { String.valueOf(id) });
    return ret;
  }

  public static JSONObject queryRowByIdWithHelper(SQLiteOpenHelper helper, String tbl, String key, Integer id) {
    // A null id gives null without touching the database.
    if (id == null) return null;
    SQLiteDatabase db = helper.getReadableDatabase();

    return queryRowById(db, tbl, key, id);
  }

  /**
   * query and get column to json array
   * @param db
   * @param sql
   * @param args
   * @return
   */
  public static JSONArray queryJsonArray(SQLiteDatabase db, String sql, String[] args) {

    Cursor cursor = db.rawQuery(sql, args);

    JSONArray list = new JSONArray();

    try {
      String[] names = cursor.getColumnNames();
      while(cursor.moveToNext()) {
        JSONObject item = new JSONObject();
        for (int i = 0 ; i < names.length ; i++) {
          try {
            // Every column is read as a string, so numbers come back as strings, and putOpt leaves
            // SQL NULL columns out.
            item.putOpt(names[i], cursor.getString(i));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        list.put(item);
      }

    } finally {
      // The cursor is closed even if reading a row throws.
      cursor.close();
    }

    return list;
  }

  /**
   * query and get column to json array
   * @param helper
   * @param sql
   * @return
   */
  public static JSONArray queryJsonArrayWithHelper(SQLiteOpenHelper helper, String sql) {
    SQLiteDatabase db = helper.getReadableDatabase();
    return queryJsonArray(db, sql, null);
  }

  /**
   * get first queryJsonArray
   * @param db
   * @param sql
   * @return
   */
  public static JSONObject queryFirstJson(SQLiteDatabase db, String sql) {
    JSONArray json = queryJsonArray(db, sql, null);
    if (json.length() > 0) {
      try {
        return (JSONObject)json.get(0);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * get first queryJsonArray with bound args
   *
   * @param db
   * @param sql
   * @param args
   * @return
   */
  public static JSONObject queryFirstJsonWithArgs(SQLiteDatabase db, String sql, String[] args) {
    JSONArray json = queryJsonArray(db, sql, args);
    if (json.length() > 0) {
      try {
        return (JSONObject)json.get(0);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * get first queryJsonArray
   * @param helper
   * @param sql
   * @return
   */
  public static JSONObject queryFirstJsonWithHelper(SQLiteOpenHelper helper, String sql) {
    SQLiteDatabase db = helper.getReadableDatabase();
    return queryFirstJson(db, sql);
  }


  /**
   * exec sql statement
   * @param helper
   * @param sql
   */
  public static void execSql(SQLiteOpenHelper helper, String sql) {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL(sql);
  }

}
