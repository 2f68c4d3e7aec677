/*
 * Application base class that, once onCreate runs, exposes the application context and a single
 * BaseBannerProvider through static getters. Both getters return null until then, so callers must
 * not use them earlier.
 */
package lib.page.core;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public abstract class BaseApplication2 extends MultiDexApplication {
    protected static Context mAppContext;
    protected static BaseBannerProvider mBaseAppManager;

    public static Context getAppContext() {
        return mAppContext;
    }

    public static BaseBannerProvider getBaseAppManager() {
        return mBaseAppManager;
    }


    private void initialize() {
        mAppContext = getApplicationContext();
        mBaseAppManager = new BaseBannerProvider();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }
}
