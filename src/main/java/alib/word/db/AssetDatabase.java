/*
 * Opens a SQLite database that ships as an app asset. On construction it copies the asset into the
 * app's databases folder if no file of that name exists yet, then opens it writable through the
 * SQLiteOpenHelper machinery. The static path and the instance fields are set in the constructor
 * before prepareDatabase and openDatabase run, and both depend on them. getInstance keeps one
 * shared instance built from the first caller's arguments.
 */
package alib.word.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabase extends SQLiteOpenHelper {

    /**
     * Static and rewritten by every constructor; joined with databaseName to form the full file
     * path used by the existence check and the copy.
     */
    public static String databasePath = "";
    private SQLiteDatabase database = null;
    private Context context;
    private String databaseName = "";
    
    // スレッドセーフにする
    private static volatile AssetDatabase instance;


    public AssetDatabase(Context context, String databaseName, int version){
        super(context, databaseName, null, version);
        this.databaseName = databaseName;
        this.context = context;
        // The app's databases folder, where SQLiteOpenHelper opens databaseName.
        AssetDatabase.databasePath = this.context.getApplicationInfo().dataDir + "/databases/";

        try {
            // An IOException from the copy is rethrown as an Error, so construction fails outright
            // instead of opening an incomplete file.
            this.prepareDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database"+e.getMessage());
        }

        try {
            this.openDatabase();
        } catch(SQLException e) {
            // If opening fails, the helper is closed but the constructor still completes and the
            // object is returned.
            this.close();
        }
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers; later calls return
     * the first instance whatever context, name or version they pass.
     */
    public static synchronized AssetDatabase getInstance(Context context, String databaseName, int version){
        if(instance == null){
            instance = new AssetDatabase(context, databaseName, version);
        }
        return instance;
    }

    private boolean databaseExists() {
        boolean exists = false;
        try {
            String myPath = AssetDatabase.databasePath + this.databaseName;
            File dbFile = new File(myPath);
            exists = dbFile.exists();
        } catch(SQLiteException e) {
            this.close();
        }

        return exists;
    }

    // Copies the bundled database from assets on first use
    public void prepareDatabase() throws IOException {
        if (!databaseExists()) {
            // Opening once lets the helper create the databases folder and an empty file, so the
            // FileOutputStream in copyFromAssets has a place to write and then overwrites that
            // file.
            this.getReadableDatabase();
            this.close();
            this.copyFromAssets();
        }
    }


    private void copyFromAssets() throws IOException {
        String myPath = AssetDatabase.databasePath + this.databaseName;
        OutputStream os = new FileOutputStream(myPath);

        AssetManager assetManager = this.context.getAssets();
        InputStream is = assetManager.open(this.databaseName);

        byte[] buffer = new byte[1024];

        // Copies in 1024-byte chunks; read returns -1 at end of stream, and a 0 return also ends
        // the loop.
        while (true) {
            int length = is.read(buffer);

            if (length <= 0) {
                break;
            }

            os.write(buffer, 0, length);
        }

        is.close();
        os.flush();
        os.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // An upgrade only logs a message; the schema and the copied file are left unchanged.
        if (newVersion > oldVersion) {
            String TAG = "Database Upgrade";
            Log.v(TAG, "Database version higher than old.");

        }

    }

    public void openDatabase() {
        String myPath = AssetDatabase.databasePath + this.databaseName;

        // An earlier handle is closed before reopening; if getWritableDatabase throws, database
        // stays null.
        if(this.database != null) {
            this.database.close();
            this.database = null;
        }

        try {
            this.database = this.getWritableDatabase();
        } catch (Exception e) {

        }
    }

}
