/*
 * Starts the subclass's lock-screen service when the repeating alarm from
 * BaseLockScreenService.setAlarm delivers the restart action.
 */
package alib.word.old.receiver;

import alib.word.old.service.BaseLockScreenService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

abstract public class BaseRestartReceiver extends BroadcastReceiver {

    public BaseRestartReceiver()  {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("RestartReceiver.restart.lockscreen")) {
            Intent serviceIntent = new Intent(context, getServiceClass());

            // From API 26, a service started from the background must go through
            // startForegroundService, and the started service then has to call startForeground
            // soon after.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    protected abstract Class<? extends BaseLockScreenService> getServiceClass();
}
