package net.weltavia.engkr;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The main settings screen: every preference the card reads, and the links to the font-size
 * screens. Like the font-size screens, back reports RESULT_OK so the caller reloads.
 */
public class SettingActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_setting);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
