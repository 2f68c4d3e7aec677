package net.weltavia.engkr;

import alib.word.RadioButtonPreference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/**
 * The main settings screen: every preference the card reads, and the links to the font-size
 * screens. Like the font-size screens, back reports RESULT_OK so the caller reloads.
 */
public class SettingActivity extends PreferenceActivity {

    private static final String TIMEOUT_KEY = "setting_onscreen_timeout_minute";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows over the lock screen, like the card that opens it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        addPreferencesFromResource(R.xml.preference_setting);

        // LockScreenActivity reads the timeout with getInt, so the radios write an int.
        PreferenceGroup timeouts = (PreferenceGroup) findPreference(TIMEOUT_KEY);
        // Every child of the group must be a RadioButtonPreference, or the cast throws.
        for (int i = 0; i < timeouts.getPreferenceCount(); i++) {
            ((RadioButtonPreference) timeouts.getPreference(i)).setOnSelectedListener(this::onTimeoutSelected);
        }
        // The default of 0 checks no radio unless some key ends in _0.
        checkTimeout(timeouts, PreferenceManager.getDefaultSharedPreferences(this).getInt(TIMEOUT_KEY, 0));
    }

    private void onTimeoutSelected(RadioButtonPreference preference) {
        int minutes = minutesOf(preference);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(TIMEOUT_KEY, minutes).apply();
        // All radios are rechecked so that only the one just picked stays checked.
        checkTimeout((PreferenceGroup) findPreference(TIMEOUT_KEY), minutes);
    }

    private void checkTimeout(PreferenceGroup timeouts, int minutes) {
        for (int i = 0; i < timeouts.getPreferenceCount(); i++) {
            RadioButtonPreference radio = (RadioButtonPreference) timeouts.getPreference(i);
            radio.setChecked(minutesOf(radio) == minutes);
        }
    }

    /** The minute count is the last part of the radio's key. */
    private static int minutesOf(RadioButtonPreference preference) {
        String key = preference.getKey();
        // A key ending in _15 gives 15. With no underscore the whole key is parsed, and a
        // non-number throws NumberFormatException.
        return Integer.parseInt(key.substring(key.lastIndexOf('_') + 1));
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, even when nothing changed.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
