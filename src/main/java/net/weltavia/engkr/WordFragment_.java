/*
 * Extends WordFragment with view-change notification, view lookup and a small class-keyed bean
 * map. onCreate swaps in this fragment's notifier while init_ registers the fragment as a listener
 * and the superclass runs, then restores the previous notifier. After the superclass has created
 * the view, onViewCreated notifies that notifier, which calls onViewChanged and through it
 * initView. contentView_ keeps the created view between onCreateView and onDestroyView.
 */
package net.weltavia.engkr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class WordFragment_
    extends WordFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Instance that onCreate installs through the static replaceNotifier call and that onViewCreated
     * notifies.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = (new HashMap<>());
    private View contentView_;

    public WordFragment_() {

    }

    public static WordFragmentBuilder builder() {
        return (new WordFragmentBuilder());
    }

    private void init_(Bundle savedInstanceState) {
        // Registration goes to the notifier installed at that moment, so this must run between the
        // two replaceNotifier calls in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public <T> T getBean(Class<T> beanId) {
        // The cast is unchecked; a class that was never put returns null.
        return ((T) beans_.get(beanId));
    }

    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // contentView_ is null before onCreateView and after onDestroyView, so lookups at those
        // times return null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        contentView_ = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> void putBean(Class<T> beanId, T bean) {
        beans_.put(beanId, bean);
    }

    public static class WordFragmentBuilder
        extends FragmentBuilder<WordFragmentBuilder, WordFragment>
    {

        @Override
        public WordFragment build() {
            WordFragment_ fragment_ = new WordFragment_();
            // The arguments collected by the builder become the fragment's arguments before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
