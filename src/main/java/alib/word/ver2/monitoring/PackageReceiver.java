package alib.word.ver2.monitoring;

import alib.word.old.receiver.BasePackageReceiver;
import alib.word.old.service.BaseLockScreenService;

/**
 * Starts the lock-screen service again when a package is added or replaced.
 */
public class PackageReceiver extends BasePackageReceiver {

    @Override
    protected Class<? extends BaseLockScreenService> getServiceClass() {
        // Restarts after a package change go to LockScreenService.
        return LockScreenService.class;
    }
}
