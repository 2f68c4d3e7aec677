/*
 * Stores strings under keys in one SQLite table, each row with an expiry time, and offers typed
 * getters and setters (boolean, int, date, JSON) that convert to and from those strings. One
 * reference-counted instance is shared, and each getInstance call must be matched by one
 * closeInstance. Every read goes through get, which returns nothing for rows whose expiry has
 * passed and deletes them. Every write ends in the Date form of set, which deletes any row for the
 * key before inserting, so a key holds one row at most. Writes given no lifetime expire after
 * about ten years.
 */
package lib.page.core._old.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lib.page.core.util.DateUtils2;
import lib.page.core.log.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KeyValueDBHelper extends SQLiteOpenHelper {

    private static final int DAY_IN_MINS = 1440;
    private static final String DB_NAME = "cache.db";
    /**
     * 60 min × 24 h × 365 days × 10 = 5,256,000 minutes; leap days are not counted.
     */
    private static final int TEN_YEAR_IN_MINS = 60 * 24 * 365 * 10;
    /**
     * Default lifetime in minutes for writes that give none; it is not final, so code in this
     * package can change it.
     */
    static int EXPIRE_IN_MINS = TEN_YEAR_IN_MINS;

    static KeyValueDBHelper instance;
    static int refCount;
    static int VERSION = 1;

    private KeyValueDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Closes the shared helper only when the last holder releases it. A count below zero means
     * closeInstance was called more often than getInstance; the method then throws, and the count
     * has already been decremented.
     */
    public static synchronized void closeInstance() {
        refCount--;
        if (refCount == 0 && instance != null) {
            instance.close();
            instance = null;
        }

        if (refCount < 0)
            throw new RuntimeException("getInstant(ctx) - closeInstance() matching failed! Call getInstance first or closeInstance twice");
    }

    public static synchronized KeyValueDBHelper getInstance(Context context) {
        // The application context is kept so the shared helper does not hold on to the caller's
        // activity.
        if (instance == null)
            instance = new KeyValueDBHelper(context.getApplicationContext());
        refCount++;
        return instance;
    }

    /**
     * Returns the stored string only if its expiry is still in the future. A null key, a missing
     * or expired key, or any exception gives null.
     */
    public synchronized String get(String key) {
        if (key == null) return null;
        boolean expired = true;
        String str = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // datetime() gives NULL for text SQLite cannot parse, so such rows also count as
            // expired. 'now' is the current UTC time.
            String sql = "SELECT (datetime(expire_at) IS NULL) OR (datetime(expire_at) < datetime('now')) AS expired, data, expire_at FROM items WHERE key = ?";
            Cursor c = db.rawQuery(sql, new String[]{key});

            try {
                // Only the first matching row is read.
                if (c.moveToNext()) {
                    expired = (c.getInt(0) != 0);
                    str = c.getString(1);
                    AppLog.logDebug("key=" + key + " expire_at=" + c.getString(2));
                }
            } finally {
                c.close();
                // This handle is closed here; remove below opens its own writable handle.
                db.close();
            }
            if (!expired) return str;

            // expired data is not returned
            str = null;
            // Runs both for an expired row and for a missing key, because expired starts as true.
            // Deleting a missing key changes nothing.
            remove(key);
            AppLog.logDebug("Expired item key=" + key);

        } catch (Exception e) {
            AppLog.logDebug("Exception =" + e.getLocalizedMessage());
        }
        return str;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Any stored text other than exactly "true" gives false. The default is used only when get
        // returns null.
        return get(key) != null ? TextUtils.equals(get(key), "true") : defaultValue;
    }

    public Date getDate(String key) {
        return DateUtils2.parseIso(get(key));
    }

    public int getInt(String key, int defaultValue) {
        String str = get(key);
        if (str != null) {
            try {
                // Text that is not a number, such as "12a", falls back to the default, as does a
                // missing or expired key.
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public JSONArray getJSONArray(String key) {
        return getJSONArray(key, null);
    }

    public JSONArray getJSONArray(String key, JSONArray defaultValue) {
        String value = get(key);
        if (value != null) {
            try {
                JSONTokener x = new JSONTokener(value);
                // If the stored value is a JSON object or any other non-array, the cast fails. The
                // exception is logged and the default is returned.
                return (JSONArray) x.nextValue();
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
        return defaultValue;
    }

    public JSONObject getJSONObject(String key) {
        return getJSONObject(key, null);
    }

    public JSONObject getJSONObject(String key, JSONObject defaultVal) {
        JSONObject result = null;
        String value = get(key);
        if (value != null) {
            try {
                JSONTokener x = new JSONTokener(value);
                // If the value is not a JSON object, the cast fails. The exception is logged, and
                // defaultVal is returned.
                result = (JSONObject) x.nextValue();
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
        return result != null ? result : defaultVal;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        // expire_at is NOT NULL, so every insert must supply an expiry.
        sql = "CREATE TABLE items(                        "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,    "
                + "key TEXT NOT NULL,                       "
                + "data TEXT NOT NULL,                      "
                + "expire_at TEXT NOT NULL,                 "
                + "refreshed_count INTEGER DEFAULT 0      "
                + ");                                       ";

        db.execSQL(sql);

        // This index serves the key = ? lookups in get and remove.
        sql = "CREATE INDEX items_key ON items (key);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of version throws away all cached rows instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS items");
        onCreate(db);
    }

    /**
     * Deletes every row with this key and returns this, so calls can be chained.
     */
    public synchronized KeyValueDBHelper remove(String key) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DELETE FROM items where key = ?", new String[]{key});
        } finally {
            db.close();
        }
        return this;
    }

    /**
     * Drops and recreates the items table.
     */
    public void reset() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS items");
        // onCreate builds both the table and its key index again.
        onCreate(db);
        db.close();
    }


    public void saveJSONArray(String key, JSONArray value) {
        saveJSONArray(key, value, EXPIRE_IN_MINS);
    }

    public void saveJSONArray(String key, JSONArray value, int exp_min) {
        String str = value.toString();

        if (str != null) set(key, str, exp_min);
        else AppLog.logError("JSONArray serialization falied key:" + key);
    }

    public void saveJSONObject(String key, JSONObject value) {
        saveJSONObject(key, value, EXPIRE_IN_MINS);
    }

    public void saveJSONObject(String key, JSONObject value, int exp_min) {
        String str = value.toString();

        if (str != null) set(key, str, exp_min);
        else AppLog.logError("JSONObject serialization falied key:" + key);
    }

    public KeyValueDBHelper set(String key, String value) {
        if (key == null) return this;
        // The value expires EXPIRE_IN_MINS minutes from now.
        return set(key, value, EXPIRE_IN_MINS);
    }

    /**
     * DB에 key값에 data를 설정하고 exp_min 뒤로 유효시간을 설정한다.
     * @param key  value의 식별 Key
     */
    public KeyValueDBHelper set(String key, String data, int exp_min) {
        if (key == null) return this;
        // Expiry is now plus exp_min minutes in UTC. For example, 1440 gives this time tomorrow,
        // and a negative value stores a row that is already expired.
        Calendar c = Calendar.getInstance(DateUtils2.utcTimeZone);
        c.add(Calendar.MINUTE, exp_min);
        return set(key, data, c.getTime());
    }

    public KeyValueDBHelper setBoolean(String key, boolean data) {
        return set(key, data ? "true" : "false");
    }

    public synchronized KeyValueDBHelper set(String key, String data, Date exp_date) {
        if (key == null) return this;

        // Removing first keeps one row per key. Both methods are synchronized on this instance, so
        // other synchronized calls cannot run between the delete and the insert.
        remove(key);

        SQLiteDatabase db = getWritableDatabase();
        SimpleDateFormat fmt = DateUtils2.getIsoFormat();
        try {
            db.execSQL("INSERT INTO items (key, data, expire_at) VALUES (?,?,?);",
                    new String[]{key, data, fmt.format(exp_date)});
        } finally {
            db.close();
        }
        return this;
    }

    public KeyValueDBHelper setDate(String key, Date date) {
        // Stored as ISO text through DateUtils2, and read back by getDate through parseIso.
        return set(key, DateUtils2.formatIso(date));
    }

    public KeyValueDBHelper setInt(String key, int value) {
        // Stored as decimal text; for example, -5 becomes "-5", which getInt parses back.
        return set(key, Integer.toString(value));
    }

}
