package alib.word.util;

import androidx.fragment.app.Fragment;

import rx.Observable;
import rx.android.operators.OperatorConditionalBinding;
import rx.android.schedulers.AndroidSchedulers;

/**
 * AndroidObservable.bindFragment for androidx fragments, which rxandroid does not know: items are
 * delivered on the main thread, and only while the fragment is added to a live activity.
 */
public final class FragmentObservable {

    private FragmentObservable() {
    }

    public static <T> Observable<T> bindFragment(Fragment fragment, Observable<T> source) {
        // observeOn comes before lift, so the check runs on the main thread as each item is
        // delivered. getActivity is reached only once isAdded is true.
        return source.observeOn(AndroidSchedulers.mainThread()).lift(new OperatorConditionalBinding<T, Fragment>(fragment,
                f -> f.isAdded() && !f.getActivity().isFinishing()));
    }
}
