/*
 * Hosts one BookmarkFragment for the favorite folder and lets the action bar's home, edit and done
 * buttons drive its edit mode. onCreate applies the theme, inflates the layout, and attaches the
 * fragment or reuses a restored one. It then builds the view holder and wires the click handlers.
 * Edit and done both go through onClickEditOrDoneButton. That method sets the fragment's editing
 * flag, then reads it back to decide which of the two buttons to show, so exactly one of them is
 * visible after each tap.
 */
package net.weltavia.engkr.common;

import alib.word.activity.TtsActivity;
import alib.word.event.EventBusProvider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lib.page.core.util.TintUtils;

import net.weltavia.engkr.R;

public class BookmarkActivity extends TtsActivity {

    static final String TAG = BookmarkActivity.class.getSimpleName();

    private BookmarkViewHolder holder;
    /**
     * Registered with the shared event bus only between onResume and onPause. It declares no
     * handler methods here.
     */
    BookmarkBusSubscriber subscriber = new BookmarkBusSubscriber();
    private BookmarkFragment bookmarkFragment;

    /**
     * Starts in the non-editing layout by hiding done. The home icon is tinted from a theme
     * attribute, so this must run after setTheme.
     */
    private void applyUiConfig() {
        holder.doneButton.setVisibility(View.GONE);

        ImageView ivHomeButton = (ImageView) findViewById(R.id.wd_home_button_image);
        TintUtils.tintWithThemeAttr(this, R.attr.ref_light_button_text_default_color, ivHomeButton);
    }

    /**
     * Uses the theme_name extra when it is present and non-empty. A missing bundle, a missing key
     * or an empty string falls back to ThemeUtils.getMainTheme, and the chosen name is then mapped
     * to a style resource id.
     */
    private int findTheme() {
        String themeName = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            themeName = bundle.getString("theme_name");
        }
        if (TextUtils.isEmpty(themeName)) {
            themeName = ThemeUtils.getMainTheme(BookmarkActivity.this);
        }
        int themeResId = ThemeUtils.getThemeResId(BookmarkActivity.this, themeName);
        return themeResId;
    }

    private BookmarkFragment getCurrentBookmarkFragment() {
        return bookmarkFragment;
    }

    private void onHomeClick(View view) {
        finish();
    }

    private void onEditClick(View view) {
        onClickEditOrDoneButton(view, true);
    }

    private void onDoneClick(View view) {
        onClickEditOrDoneButton(view, false);
    }

    /**
     * Reads the state back from the fragment instead of using the requested value. A null fragment
     * counts as not editing, which shows the edit button.
     */
    private void setActionBtnWithCurrentFragmentStatus() {
        BookmarkFragment bookmarkFragment = getCurrentBookmarkFragment();
        boolean fragmentIsEditing = bookmarkFragment != null && bookmarkFragment.isEditing();

        if (fragmentIsEditing) {
            holder.editButton.setVisibility(View.GONE);
            holder.doneButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.doneButton.setVisibility(View.GONE);
        }
    }

    public void onClickEditOrDoneButton(View view, boolean requestEdit) {
        bookmarkFragment.setEditing(requestEdit);
        setActionBtnWithCurrentFragmentStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme runs before setContentView so the inflated views use the theme's attributes,
        // including the one applyUiConfig tints with.
        setTheme(findTheme());
        setContentView(R.layout.activity_bookmark);

        // Always opens the favorite folder; the fragment resolves the name to a folder id in its
        // own onCreate. A recreated activity keeps the fragment that the FragmentManager restored.
        bookmarkFragment = (BookmarkFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (bookmarkFragment == null) {
            bookmarkFragment = BookmarkFragment.newInstance("favorite");
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, bookmarkFragment).commit();
        }

        // The holder's constructor finds views in the inflated layout, so it must be built after
        // setContentView.
        holder = new BookmarkViewHolder();

        holder.homeButton.setOnClickListener(v -> onHomeClick(v));
        holder.editButton.setOnClickListener(v -> onEditClick(v));
        holder.doneButton.setOnClickListener(v -> onDoneClick(v));

        applyUiConfig();
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors onResume, which registers after
        // super.onResume, so each resume pairs with one pause.
        EventBusProvider.getInstance().unregister(subscriber);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusProvider.getInstance().register(subscriber);
    }

    class BookmarkViewHolder {
        public LinearLayout homeButton;
        public LinearLayout doneButton;
        public LinearLayout editButton;

        public BookmarkViewHolder() {
            homeButton = (LinearLayout) findViewById(R.id.wd_home_button);
            doneButton = (LinearLayout) findViewById(R.id.wd_done_button);
            editButton = (LinearLayout) findViewById(R.id.wd_edit_button);

        }
    }

    public class BookmarkBusSubscriber {
    }
}
