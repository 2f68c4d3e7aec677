/*
 * Runs startup work for MainActivity2: it holds the attached view, triggers its lock screen popup
 * and runs a one-time database change whenever the app's database version differs from the version
 * last stored.
 */
package net.weltavia.engkr.common

import lib.page.core.PrefsHelper
import app.control.AppManager

open class MainPresenter {

    private var view: MainView? = null

    open fun attachView(view: MainView) {
        this.view = view
    }

    /**
     * Needs attachView to have been called with a MainActivity2; any other view, or none, makes
     * the cast throw.
     */
    open fun refreshLockScreenPopup() {
        (view as MainActivity2).showUseLockScreenPopup()
    }

    /**
     * 이전버전에 대한 alter database
     */
    open fun migrateDatabase() {

        // Database version
        val dbVersion = AppManager.dbVersion
        val pre_db_version = PrefsHelper.getInt("db_init", 0)
        // Example: stored 0 and current 3 runs the change and stores 3, so later launches skip it
        // until the version changes again.
        if (dbVersion != pre_db_version) {
            val database = AppManager.getWordDb()
            if (database != null) {
                database.alterColumnDeleteFlag()
            }
            // The new version is stored even when no database is returned.
            PrefsHelper.setInt("db_init", dbVersion)
        }
    }

    interface MainView {

    }

}
