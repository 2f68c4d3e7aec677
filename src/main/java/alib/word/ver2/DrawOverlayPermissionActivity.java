/*
 * Opens the overlay-permission settings screen for this package as soon as it starts, and closes
 * once that screen returns.
 */
package alib.word.ver2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Opens the system's draw-over-other-apps setting for this app and closes when the user returns.
 */
public class DrawOverlayPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "request_code" extra gives 0.
        int requestCode = getIntent().getIntExtra("request_code", 0);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return closes the activity.
        finish();
    }
}
