/*
 * Base activity for screens shown over the lock screen, built on TtsActivity. onCreate decides
 * whether the window may show over and dismiss the keyguard. It also registers on the greenrobot
 * EventBus, so a CloseEvent finishes the activity without animation; onDestroy unregisters. onStop
 * records an expiry time for the on-screen timeout setting.
 */
package alib.word.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import alib.word.event.CloseEvent;
import lib.page.core.log.AppLog;

public abstract class LockScreenActivity extends TtsActivity {

	public Intent createIntentForStart(Context context) {
		// Targets the runtime class, so each subclass restarts itself. NEW_TASK lets a
		// non-activity context start it, and CLEAR_TOP drops any activities above an existing
		// instance.
		Intent intent = new Intent(context, getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With request code 10 and RESULT_OK the activity finishes and starts a fresh copy of
		// itself; any other result is left to the base class.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			Intent intent = createIntentForStart(this);

			finish();

			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		int quickUnlockEnabled = 0;
		try {
			// find out whether quick unlock is enabled
			quickUnlockEnabled = Settings.System.getInt(getContentResolver(),
					"lock_pattern_autolock", 0);
		} catch (SecurityException e) {
			// If the setting can't be read, the value stays 0, and the keyguard flags are then
			// added.
			AppLog.logException(e);
		}

		// show over the keyguard unless both the lock pattern and the lock setting are on
		if (quickUnlockEnabled != 1 || !prefs.getBoolean("setting_default_lock_enable", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		}

		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CloseEvent msg) {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onStop() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int minutes = prefs.getInt("setting_onscreen_timeout_minute", 0);
		// Only values from 1 to 69 minutes count; for example, 5 gives now plus 300000 ms. commit
		// writes synchronously before the activity stops.
		if (minutes > 0 && minutes < 70) {
			// update expiration date
			long expire = System.currentTimeMillis() + minutes * 60000L;
			prefs.edit().putLong("setting_onscreen_expire_time_stamp", expire).commit();
		}
		super.onStop();
	}
}
