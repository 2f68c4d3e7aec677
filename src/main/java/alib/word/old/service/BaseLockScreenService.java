/*
 * Base for a long-running started service that watches screen on/off and package changes and keeps
 * itself alive with a restart alarm. onCreate schedules a repeating alarm that broadcasts the
 * restart action to the subclass's restart receiver, which starts the service again.
 * onStartCommand registers the two subclass-made receivers once per instance, and onDestroy
 * cancels the alarm and unregisters them.
 */
package alib.word.old.service;

import alib.word.old.receiver.BaseRestartReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import lib.page.core.log.AppLog;
import lib.page.core.log.ToastUtil;

abstract public class BaseLockScreenService extends Service {
    protected BroadcastReceiver screenReceiver;
    protected BroadcastReceiver packageReceiver;

    public BaseLockScreenService() {
    }

    protected abstract BroadcastReceiver createScreenReceiver();

    protected abstract BroadcastReceiver createPackageReceiver();

    /**
     * Must match the action BaseRestartReceiver checks, or the alarm broadcasts are ignored.
     */
    protected String getRestartAction() {
        return "RestartReceiver.restart.lockscreen";
    }

    protected abstract Class<? extends BaseRestartReceiver> getRestartReceiverClass() ;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }


    /**
     * Enabling and cancelling both rely on building an equal PendingIntent, with the same request
     * code 0, receiver class and action, so cancel finds the alarm set earlier.
     */
    public void setAlarm(boolean isOn){

        // Create an intent which triggers when the alarm is fired.
        Intent intent = new Intent(this, getRestartReceiverClass());
        intent.setAction(getRestartAction());

        //Set the intent type to the BroadcastReceiver, that is triggered of the intent is broadcast at this time
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);

        if (isOn) {
            // Enable the alarm, set to activate after 1 second from now and repeat every 30 minutes.    		// 이 Alarm 은 30분 마다 Repeat 한다.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 1000, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        }
        else  {
            // Disable the alarm
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each creation schedules again with an equal PendingIntent, which replaces the earlier
        // alarm instead of adding a second one.
        setAlarm(true);
    }

    @Override
    public void onDestroy() {
        ToastUtil.instance.showToastText("Servicio onDestroy", Toast.LENGTH_SHORT);
        AppLog.logError("Servicio onDestroy");

        // If onStartCommand never ran, a receiver is still null and unregisterReceiver throws. The
        // catch logs it, and an exception from the first unregister skips the second.
        try {
            // cancel restart alarm
            setAlarm(false);

            unregisterReceiver(screenReceiver);
            unregisterReceiver(packageReceiver);
        } catch(Exception e) {
            AppLog.logError("error in onDestroy ###########################################################################");
            AppLog.logException(e);
        }



        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null checks stop repeated start commands from registering the same receivers twice.
        if (screenReceiver == null) {
            IntentFilter screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

            screenReceiver = createScreenReceiver();
            registerReceiver(screenReceiver, screenStateFilter);
        }

        if (packageReceiver == null) {
            packageReceiver = createPackageReceiver();

            IntentFilter packageStateFilter = new IntentFilter();
            packageStateFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageStateFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageStateFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            packageStateFilter.addDataScheme("package");

            registerReceiver(packageReceiver, packageStateFilter);
        }

        // The default Service result is START_STICKY on current targets, which asks the system to
        // recreate the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }
}
