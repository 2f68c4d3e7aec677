/*
 * Starts the subclass's lock-screen service when a package is added or replaced; removals are
 * ignored. The subclass supplies the service class through getServiceClass.
 */
package alib.word.old.receiver;

import alib.word.old.service.BaseLockScreenService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

abstract public class BasePackageReceiver extends BroadcastReceiver {

    public BasePackageReceiver()  {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            context.startService(new Intent(context, getServiceClass()));
        }
        else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
        }
        else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
            context.startService(new Intent(context, getServiceClass()));
        }
    }

    /**
     * Supplies the concrete service to start, which must extend BaseLockScreenService.
     */
    protected abstract Class<? extends BaseLockScreenService> getServiceClass();
}
