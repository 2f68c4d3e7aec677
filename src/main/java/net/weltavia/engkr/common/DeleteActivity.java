/*
 * Hosts a DeleteFragment for the favorite folder under the known-words title, and toggles its edit
 * mode from the action bar in the same way BookmarkActivity does. onCreate applies the theme and
 * inflates the activity_known layout. It then attaches the fragment or reuses a restored one,
 * builds the view holder, wires home, edit and done, and sets the title. Edit and done both call
 * onClickEditOrDoneButton. That method sets the fragment's editing flag, then reads it back so
 * that exactly one of the two buttons is shown.
 */
package net.weltavia.engkr.common;

import alib.word.activity.TtsActivity;
import alib.word.event.EventBusProvider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.page.core.util.TintUtils;

import net.weltavia.engkr.R;

public class DeleteActivity extends TtsActivity {

    static final String TAG = DeleteActivity.class.getSimpleName();

    private DeleteViewHolder holder;

    /**
     * Registered with the shared event bus from onResume to onPause. It declares no handler
     * methods here.
     */
    DeleteBusSubscriber subscriber = new DeleteBusSubscriber();

    private DeleteFragment deleteFragment;

    /**
     * Hides done so the bar starts in the non-editing state. The home icon is tinted from a theme
     * attribute, so this must run after setTheme.
     */
    private void applyUiConfig() {
        holder.doneButton.setVisibility(View.GONE);

        ImageView ivHomeButton = (ImageView) findViewById(R.id.wd_home_button_image);
        TintUtils.tintWithThemeAttr(this, R.attr.ref_light_button_text_default_color, ivHomeButton);
    }

    /**
     * A present, non-empty theme_name extra wins. A missing bundle, a missing key or an empty
     * value falls back to ThemeUtils.getMainTheme, and the name is then mapped to a style resource
     * id.
     */
    private int findTheme() {
        String themeName = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            themeName = bundle.getString("theme_name");
        }
        if (TextUtils.isEmpty(themeName)) {
            themeName = ThemeUtils.getMainTheme(DeleteActivity.this);
        }
        int themeResId = ThemeUtils.getThemeResId(DeleteActivity.this, themeName);
        return themeResId;
    }

    private DeleteFragment getCurrentDeleteFragment() {
        return deleteFragment;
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
     * Reads the flag back from the fragment rather than using the requested value. A null fragment
     * counts as not editing and shows edit.
     */
    private void setActionBtnWithCurrentFragmentStatus() {
        DeleteFragment deleteFragment = getCurrentDeleteFragment();
        boolean fragmentIsEditing = deleteFragment != null && deleteFragment.isEditing();

        if (fragmentIsEditing) {
            holder.editButton.setVisibility(View.GONE);
            holder.doneButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * deleteFragment is set in onCreate before any listener is attached, so it is not null here.
     */
    public void onClickEditOrDoneButton(View view, boolean requestEdit) {
        deleteFragment.setEditing(requestEdit);
        setActionBtnWithCurrentFragmentStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the inflated views use it.
        setTheme(findTheme());
        setContentView(R.layout.activity_known);

        // Opens the favorite folder, resolved to a folder id in the fragment's onCreate. A recreated
        // activity keeps the fragment that the FragmentManager restored.
        deleteFragment = (DeleteFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (deleteFragment == null) {
            deleteFragment = DeleteFragment.newInstance("favorite");

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, deleteFragment).commit();
        }

        // The holder's constructor finds views in the inflated layout, so it is built only after
        // setContentView.
        holder = new DeleteViewHolder();

        holder.homeButton.setOnClickListener(v -> onHomeClick(v));
        holder.editButton.setOnClickListener(v -> onEditClick(v));
        holder.doneButton.setOnClickListener(v -> onDoneClick(v));

        holder.titleView.setText(getString(R.string.know_activity_title));

        applyUiConfig();
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors onResume, which registers after
        // super.onResume.
        EventBusProvider.getInstance().unregister(subscriber);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusProvider.getInstance().register(subscriber);
    }

    class DeleteViewHolder {
        public LinearLayout homeButton;
        public LinearLayout doneButton;
        public LinearLayout editButton;
        public TextView titleView;

        public DeleteViewHolder() {
            homeButton = (LinearLayout) findViewById(R.id.wd_home_button);
            doneButton = (LinearLayout) findViewById(R.id.wd_done_button);
            editButton = (LinearLayout) findViewById(R.id.wd_edit_button);
            titleView = (TextView) findViewById(R.id.wd_actionbar_title);
        }
    }

    public class DeleteBusSubscriber {
    }
}
