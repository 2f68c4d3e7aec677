/*
 * Sets up the application process. On create it fixes the locale to Korean, runs first-run and
 * per-version bookkeeping in the "VERSION" preferences, sets a settings flag, and hands AppManager
 * a word database and an intent action string. When the stored version code differs from the
 * installed one, files in the databases folder whose path contains "engkr_" are deleted before the
 * new code is recorded. The word database is built lazily by getDb and kept for the life of the
 * process.
 */
package net.weltavia.engkr;

import alib.word.db.CategoryItemNavigator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Locale;

import app.control.AppManager;
import lib.page.core.BaseApplication2;
import lib.page.core.util.SystemUtils;
import lib.page.core.log.AppLog;
import lib.page.core.settings.AppSettings;

public class Application extends BaseApplication2 {
    private CategoryItemNavigator wordDb;

    /**
     * 이전 버전 DB 정리
     */
    private void cleanOldDbVersion() {
        String dbPath = this.getApplicationInfo().dataDir + "/databases";
        // In debug builds the folder listing is logged before and after the deletion so the two
        // can be compared.
        writeDbPathLog(dbPath);

        File dbDireFile = new File(dbPath);
        // A missing databases folder makes listFiles return null, so nothing is deleted.
        if (dbDireFile.listFiles() != null) {
            File[] files = dbDireFile.listFiles();
            for (File file : files) {
                // The match is on the whole absolute path, so any file in the folder whose path
                // contains "engkr_" is removed.
                if (file.getAbsolutePath().contains("engkr_")) {
                    AppLog.logError(" => " + file.delete() );
                    AppLog.logError("-journal => " + file.delete() );
                }
            }
        }

        writeDbPathLog(dbPath);
    }

    private void runInstallTask() throws PackageManager.NameNotFoundException {
        boolean isFirstTime = getSharedPreferences("VERSION", 0).getBoolean("first_time", true);
        if (isFirstTime) {

            getSharedPreferences("VERSION", 0).edit().putBoolean("first_time", false).apply();
        }

        long firstRun = getSharedPreferences("VERSION", 0).getLong("first_run_at", 0);
        // 0 means no first run has been recorded yet, so the current time is stored once and never
        // overwritten.
        if (firstRun == 0) {
            getSharedPreferences("VERSION", 0).edit().putLong("first_run_at", System.currentTimeMillis()).apply();
        }

        int prevVersion = getSharedPreferences("VERSION", 0).getInt("last_version_code", 0);
        // A fresh install reads the default 0, so the cleanup also runs on first launch unless the
        // version code itself is 0; the new code is stored only after the cleanup.
        if (getVersionCode() != prevVersion) {
            cleanOldDbVersion();

            getSharedPreferences("VERSION", 0).edit().putInt("last_version_code", getVersionCode()).apply();
        }
    }

    public String getVersion() throws PackageManager.NameNotFoundException {
        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
        return info.versionName;
    }

    public int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
        return info.versionCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SystemUtils.setLocale(this, Locale.KOREA);

        // A failed package lookup is only printed, and startup carries on past the bookkeeping.
        try {
            runInstallTask();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AppSettings.getInstance().putBoolean("daywordengkr", true);
        
        // register the word database and the main activity's intent action.
        AppManager appManager = AppManager.INSTANCE;
        appManager.setWordDb(getDb());
        appManager.setPendingAction("wordbit.intent.action.DAY_WORD_MAIN_ACTIVITY_ENKR");

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void writeDbPathLog(String dbPath) {

        if (AppLog.isDebugBuild() == false)
            return;

        AppLog.logDebug("database folder:");
        File dbDireFile = new File(dbPath);
        if (dbDireFile.listFiles() != null) {
            File[] files = dbDireFile.listFiles();
            for (File file : files) {
                AppLog.logDebug("-    " + file.getName());
            }
        }

    }

    public CategoryItemNavigator<Object> getDb() {
        // The preference is read only when the database is first built, so later changes to it do
        // not reach the cached instance.
        if (wordDb == null) {
            boolean isWordPositionAbc = PreferenceManager.getDefaultSharedPreferences(BaseApplication2.getAppContext()).getBoolean(
                    "setting_is_word_position_abc", false);
            wordDb = new EngKrWordDb(BaseApplication2.getAppContext(), isWordPositionAbc, WordFragment.bookmark_array);
        }
        return wordDb;
    }
}
