/*
 * Runs the lock-screen service in the foreground and gives its base class the receivers and the
 * restart class it builds. On each screen-off broadcast, the screen receiver starts whatever
 * action AppManager holds pending.
 */
package alib.word.ver2.monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alib.word.old.receiver.BaseRestartReceiver;
import alib.word.old.service.BaseLockScreenService;
import app.control.AppManager;
import app.notify.ServiceNotification;

/**
 * Keeps running in the foreground and brings up the word card when the screen goes off.
 */
public class LockScreenService extends BaseLockScreenService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, before the base class handles it, so the service is already
        // in the foreground when that work begins.
        startForeground(ServiceNotification.INSTANCE.getNotificationId(), ServiceNotification.INSTANCE.createNotification());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected BroadcastReceiver createScreenReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts with any other action do nothing.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    AppManager.INSTANCE.startPendingAction();
                }
            }
        };
    }

    @Override
    protected BroadcastReceiver createPackageReceiver() {
        // Package broadcasts go to PackageReceiver, which names this service as the one to
        // restart.
        return new PackageReceiver();
    }

    @Override
    protected Class<? extends BaseRestartReceiver> getRestartReceiverClass() {
        // The restart alarm is handled by RestartReceiver, which also names this service.
        return RestartReceiver.class;
    }
}
