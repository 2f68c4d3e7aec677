/*
 * Presenter subclass built through create, which stores the context and extra and runs an empty
 * setup. refreshLockScreenPopup hands the superclass work to BackgroundExecutor, so it runs off
 * the calling thread.
 */
package net.weltavia.engkr.common;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class MainPresenter_
    extends MainPresenter
{

    private Context context;
    private Object extra;

    private MainPresenter_(Context context, Object extra) {
        this.context = context;
        this.extra = extra;
        setup();
    }

    public static MainPresenter_ create(Context context, Object extra) {
        return new MainPresenter_(context, extra);
    }

    private void setup() {
    }

    @Override
    public void refreshLockScreenPopup() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MainPresenter_.super.refreshLockScreenPopup();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught exception handler rather
                    // than ending silently inside the background task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }


}
