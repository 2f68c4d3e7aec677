/*
 * Base activity that gives each instance its own AdController: it is created in onCreate, attached
 * on every resume, paused on pause, and destroyed in onDestroy. Subclasses can use mAdController
 * only between onCreate and onDestroy.
 */
package lib.page.core;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import lib.page.core.ads2.AdController;

public abstract class BaseActivity2 extends FragmentActivity {

    protected AdController mAdController;

    private void initialize() {
        mAdController = new AdController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdController.destroy();
        // Cleared after destroy so that no reference to the destroyed controller is kept.
        mAdController = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdController.attach(this);
    }
}
