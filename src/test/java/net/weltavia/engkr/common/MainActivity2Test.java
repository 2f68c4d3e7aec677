/*
 * Tests the application's start-up, the first card, the overlay-permission prompt and the
 * lock-screen service, and supplies the await, text and start helpers that the bookmark tests
 * import. await polls by idling the main looper and sleeping in real time, so background threads
 * can finish while the work they post runs. start builds the card screen and waits until a word is
 * shown. Before each test, the database singletons that earlier tests left open are closed.
 */
package net.weltavia.engkr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import net.weltavia.engkr.EngKrWordDbTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import alib.word.ver2.DrawOverlayPermissionActivity;
import alib.word.ver2.monitoring.LockScreenService;
import app.control.AppManager;
import net.weltavia.engkr.Application;
import net.weltavia.engkr.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /** Earlier tests' screens may leave the database singletons open on their own data dirs. */
    @Before
    public void freshDatabases() throws Exception {
        new EngKrWordDbTest().closeDatabases();
    }

    private final Application app = (Application) RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds; background threads work meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus a 25 ms sleep, about five seconds; a condition that
        // already holds returns before any idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test when the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static MainActivity2_ start() throws InterruptedException {
        MainActivity2_ activity = Robolectric.buildActivity(MainActivity2_.class).setup().get();
        // The null check comes first because text would throw on a missing view; the wait ends
        // once the view holds a non-empty word.
        await(() -> activity.findViewById(R.id.wd_word_text) != null && text(activity, R.id.wd_word_text).length() > 0);
        return activity;
    }

    @Test
    public void applicationStartUpSetsLocaleVersionAndRegistersTheWordDatabase() throws Exception {
        assertEquals(Locale.KOREA, app.getResources().getConfiguration().locale);
        // Start-up stores version code 1 and sets the day-word setting on.
        assertEquals(1, app.getSharedPreferences("VERSION", 0).getInt("last_version_code", 0));
        assertTrue(app.getSharedPreferences("AppSettings", 0).getBoolean("daywordengkr", false));
        assertNotNull(AppManager.INSTANCE.getWordDb());

        // a new version code drops the old word database files
        File old = new File(app.getApplicationInfo().dataDir + "/databases/engkr_20190101.db");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        // Resetting the stored code to 0 makes the rerun of onCreate treat this as a new version,
        // which removes the old dated database file.
        app.getSharedPreferences("VERSION", 0).edit().putInt("last_version_code", 0).commit();
        app.onCreate();
        assertTrue(!old.exists());
    }

    @Test
    public void mainScreenShowsTheFirstCardAfterTheMigration() throws Exception {
        MainActivity2_ activity = start();
        assertEquals("기초 단어", text(activity, R.id.category_text));
        // The starting category holds four words, the same four the bookmark tests step through.
        assertEquals("1/4", text(activity, R.id.progress_text));
        assertEquals("water", text(activity, R.id.wd_word_text));
        // Polled rather than asserted, since the flag may only be written after the first card
        // shows.
        await(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("db_init", 0) == 1);
    }

    @Test
    public void withoutOverlayPermissionThePromptOpensTheSystemSetting() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        start();
        // With overlays denied, the card screen shows a prompt dialog; its setting button is then
        // found by its text.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> buttons = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(buttons, app.getString(alib.word.R.string.goto_setting), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawOverlayPermissionActivity.class.getName(), started.getComponent().getClassName());
        // The request code is carried as an extra on the intent that opens the permission
        // activity.
        assertEquals(10002, started.getIntExtra("request_code", 0));
        // create alone is enough for that activity to start the system overlay setting.
        Activity permission = Robolectric.buildActivity(DrawOverlayPermissionActivity.class, started).create().get();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(permission).getNextStartedActivity().getAction());
    }

    @Test
    public void lockScreenServiceStartsInTheForegroundAndScreenOffBringsUpTheCard() throws Exception {
        start();
        // The service start is looked for only after five simulated seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), serviceIntent.getComponent().getClassName());

        // startCommand takes flags 0 and start id 1.
        LockScreenService service = Robolectric.buildService(LockScreenService.class, serviceIntent).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        assertNotNull(shadow.getLastForegroundNotification());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The foreground notification is the only one posted.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // Clears the activities started so far, so the next read returns the one started by the
        // broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals("wordbit.intent.action.DAY_WORD_MAIN_ACTIVITY_ENKR", card.getAction());
        // The action on the intent resolves through the package manager to the card screen.
        assertEquals(MainActivity2_.class.getName(),
                app.getPackageManager().resolveActivity(card, 0).activityInfo.name);
    }
}
