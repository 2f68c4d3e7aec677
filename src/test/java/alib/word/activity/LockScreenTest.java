/*
 * Robolectric tests of the lock-screen card and its background service. They drive MainActivity2_
 * through the start, text and await helpers shared from MainActivity2Test and check the results
 * through Robolectric shadows. The card tests cover the keyguard window flags, closing on a posted
 * CloseEvent, the expiry stamp written on stop, and the restart after the settings screen returns
 * RESULT_OK. The service tests start LockScreenService through a ServiceController, then inspect
 * the alarm it schedules, the receivers it registers and the foreground notification it posts.
 * When a test depends on preferences or system settings, it writes them before starting the
 * component that reads them.
 */
package alib.word.activity;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static net.weltavia.engkr.common.MainActivity2Test.start;
import static net.weltavia.engkr.common.MainActivity2Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import alib.word.event.CloseEvent;
import alib.word.ver2.monitoring.LockScreenService;
import alib.word.ver2.monitoring.PackageReceiver;
import net.weltavia.engkr.Application;
import net.weltavia.engkr.R;
import net.weltavia.engkr.common.MainActivity2_;

// Sandboxes of their own: ServiceNotification creates its channel once per process, on first use.
@Config(instrumentedPackages = "alib.word.ver2.monitoring")
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The Robolectric application, cast to the app's own Application subclass; prefs is its
     * default shared preferences, the same store SettingActivity writes the timeout into.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Both flags together, so masking a window's flags with KEYGUARD gives KEYGUARD only when both
     * are set and 0 only when neither is; a window with just one of them fails either assertion.
     */
    private static final int KEYGUARD = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    @Test
    public void cardShowsOverTheKeyguardUnlessLockPatternAndLockSettingAreBothOn() throws Exception {
        // With default settings the card's window carries both lock-screen flags.
        assertEquals(KEYGUARD, start().getWindow().getAttributes().flags & KEYGUARD);

        // With the system lock_pattern_autolock value and the app's setting_default_lock_enable
        // both on, a fresh card starts with neither flag; commit writes synchronously, so the
        // start() below already sees the preference.
        Settings.System.putInt(app.getContentResolver(), "lock_pattern_autolock", 1);
        prefs.edit().putBoolean("setting_default_lock_enable", true).commit();
        assertEquals(0, start().getWindow().getAttributes().flags & KEYGUARD);
    }

    @Test
    public void postedCloseEventFinishesTheCard() throws Exception {
        MainActivity2_ activity = start();
        // The event goes through the default EventBus; idling the main looper runs any delivery
        // posted to the main thread before the finish check.
        EventBus.getDefault().post(new CloseEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stoppingTheCardStampsTheExpiryFromTheTimeout() throws Exception {
        // 15 minutes is 15 × 60000 = 900000 ms, the offset the stamp assertion adds on both sides.
        prefs.edit().putInt("setting_onscreen_timeout_minute", 15).commit();
        ActivityController<MainActivity2_> card = Robolectric.buildActivity(MainActivity2_.class).setup();
        // Waits until the word text is filled, so the card has loaded its content before it is
        // paused and stopped.
        await(() -> text(card.get(), R.id.wd_word_text).length() > 0);
        // before is read just ahead of stop, so a stamp computed during stop as current time plus
        // 900000 must fall between before + 900000 and the time after stop plus 900000.
        long before = System.currentTimeMillis();
        card.pause().stop();
        long stamp = prefs.getLong("setting_onscreen_expire_time_stamp", 0);
        assertTrue(stamp >= before + 900000L && stamp <= System.currentTimeMillis() + 900000L);
    }

    @Test
    public void settingsReturningOkRestartsTheCard() throws Exception {
        MainActivity2_ activity = start();
        // The settings button starts an activity for result; replying RESULT_OK to that intent
        // through the shadow is what SettingActivity's back handler would send.
        activity.findViewById(R.id.setting_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        // On OK the card finishes itself and starts a new MainActivity2_ whose flags are exactly
        // NEW_TASK | CLEAR_TOP; any extra flag fails the equality.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity2_.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }

    @Test
    public void restartAlarmAndPackageReplacedStartTheServiceAgainUntilItIsDestroyed() throws Exception {
        // create followed by startCommand with flags 0 and start id 1 runs the service's start
        // path, which schedules the restart alarm checked below.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm uses the elapsed-realtime clock with wakeup, repeats every half hour, and
        // first fires no later than one second from now.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime() + 1000);
        // A PACKAGE_REPLACED broadcast naming this app's own package; once the looper runs,
        // LockScreenService has been started, and the package manager lists PackageReceiver as the
        // first receiver matching the intent.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        app.sendBroadcast(replaced);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PackageReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(replaced, 0).get(0).activityInfo.name);

        // Runtime-registered receivers are counted before destroy; destroy has to cancel the alarm
        // and unregister exactly two of them.
        int registered = shadowOf(app).getRegisteredReceivers().size();
        service.destroy();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(registered - 2, shadowOf(app).getRegisteredReceivers().size());

        // the alarm's broadcast reaches the restart receiver
        alarm.operation.send();
        // The PendingIntent captured before destroy still fires afterwards, and idling delivers
        // its broadcast, so the service is started again even though it was destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Runs this test with classes under app.notify instrumented by Robolectric.
     */
    @Config(instrumentedPackages = "app.notify")
    @Test
    public void foregroundNotificationIsPostedOnItsChannelAndOpensTheChannelSettings() throws Exception {
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The FORGROUD_SERVICE channel is created with the app-running name, and the foreground
        // notification posts on it with the launcher icon and the big-text title and body from
        // resources.
        assertEquals(app.getString(alib.word.R.string.noti_channel_app_running), manager.getNotificationChannel("FORGROUD_SERVICE").getName().toString());
        assertEquals("FORGROUD_SERVICE", notification.getChannelId());
        assertEquals(alib.word.R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(app.getString(alib.word.R.string.noti_title_app_running), notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals(app.getString(alib.word.R.string.noti_des_app_running), notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Tapping the notification opens the system settings page for that same channel, named
        // through EXTRA_CHANNEL_ID.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, tap.getAction());
        assertEquals("FORGROUD_SERVICE", tap.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }
}
