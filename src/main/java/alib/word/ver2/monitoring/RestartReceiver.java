package alib.word.ver2.monitoring;

import alib.word.old.receiver.BaseRestartReceiver;
import alib.word.old.service.BaseLockScreenService;

/**
 * Starts the lock-screen service again when its restart alarm fires.
 */
public class RestartReceiver extends BaseRestartReceiver {

    @Override
    protected Class<? extends BaseLockScreenService> getServiceClass() {
        // The restart alarm brings back LockScreenService.
        return LockScreenService.class;
    }
}
