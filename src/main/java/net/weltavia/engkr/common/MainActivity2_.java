/*
 * Subclass of MainActivity2 that builds its presenter and binds views around the activity
 * lifecycle. onCreate installs its own OnViewChangedNotifier, runs init_ so mPresenter exists and
 * this activity is registered as a listener, calls the superclass onCreate, restores the previous
 * notifier and sets activity_main2. Every setContentView overload notifies that notifier, which
 * calls back onViewChanged and so initView. The lock screen popup call is rerouted to the UI
 * thread, and IntentBuilder starts this activity from a context or fragment.
 */
package net.weltavia.engkr.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

import net.weltavia.engkr.R;

public final class MainActivity2_ extends MainActivity2
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class, so putBean keeps one bean per class and a later put replaces the earlier
     * one; getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    private void init_(Bundle savedInstanceState) {
        mPresenter = MainPresenter_.create(this, null);
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T extends View > T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registrations during init_ and the superclass onCreate go to this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; the override notifies
        // onViewChangedNotifier_ directly, so initView runs once the layout is in place.
        setContentView(R.layout.activity_main2);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initView();
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void showUseLockScreenPopup$enkr_productRelease() {
        // Queued on the UI thread with no delay, so the superclass popup code runs there rather
        // than inside this call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity2_.super.showUseLockScreenPopup$enkr_productRelease();
            }

        }
        , 0L);
    }

    public static IntentBuilder intent(Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    public static IntentBuilder intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {


        public IntentBuilder(Context context) {
            super(context, MainActivity2_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), MainActivity2_.class);
        }

        public IntentBuilder(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity2_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result; other contexts start the activity plainly and
            // the request code is dropped.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
