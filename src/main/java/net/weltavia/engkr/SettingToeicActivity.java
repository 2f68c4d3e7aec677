/*
 * Lets the user choose font sizes for the date/time, question, choice and explanation text, and
 * previews each choice on sample views on the same screen. onCreate inflates the layout and builds
 * Views, which also fills viewsByKey with the preview view for each font-size key. onPostCreate
 * then loads the preference XML, attaches the listeners and sets ready. When a list value changes,
 * its summary is updated, and once ready is true a delayed refresh reapplies all sizes and scrolls
 * to the matching preview. The restore item writes the defaults from string resources back into
 * the shared preferences and refreshes everything at once.
 */
package net.weltavia.engkr;

import alib.word.util.FontSizeUtil;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import lib.page.core._old.widget.DeepScrollView;

public class SettingToeicActivity extends PreferenceActivity {

    /**
     * False until onPostCreate has bound every preference, and false again while restoreDefaults
     * runs. The listener calls made by bindPreference during those times update summaries but do
     * not schedule a preview refresh.
     */
    private boolean ready = false;
    private Views views;
    /**
     * Maps a preference key to the preview view that shows it. The Views constructor fills it, and
     * handlePreferenceChange reads it to choose where to scroll. A key with no entry yields null,
     * and refreshView then only reapplies the fonts.
     */
    Map<String, View> viewsByKey = new HashMap<String, View>();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored sizes and the date/time visibility each time the screen returns.
        // views already exists because onCreate has run.
        applyFontSettings();
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to the caller. The close button finishes without setting a
        // result, which leaves the platform default RESULT_CANCELED.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this screen appear over the lock screen and asks to dismiss a keyguard that is not
        // secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_setting_toeic);
        findViewById(android.R.id.closeButton).setOnClickListener((v) -> {
            onCloseClicked(v);
        });
        // Views must be built after setContentView, because its constructor looks up the preview
        // views through the activity's findViewById. Building it also fills viewsByKey.
        views = new Views(findViewById(android.R.id.content).getRootView());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Add preferences defined in the XML file
        addPreferencesFromResource(R.xml.preference_setting_toeic);

        // 글꼴 크기 preference 에 리스너를 연결한다.
        String[] font_size_keys = new String[]{
                "setting_datetime_font_size",
                "setting_toeic_question_font_size",
                "setting_toeic_choice_font_size",
                "setting_toeic_explanation_font_size",
        };

        // Binding runs the change listener once with the stored value, so each summary shows the
        // current choice. ready is still false here, so no refresh is posted. The click listener
        // acts only on the restore key, so it does nothing for these keys.
        for (String key : font_size_keys) {
            bindPreference(findPreference(key));
            findPreference(key).setOnPreferenceClickListener(clickListener);
        }

        // 초기화 preference 에 클릭 리스너를 연결한다.
        String[] restore_keys = new String[]{
                "setting_toeic_restore_setting",
        };
        for (String key : restore_keys) {
            findPreference(key).setOnPreferenceClickListener(clickListener);
        }
        // Set only after every binding is done, so that later value changes schedule a preview
        // refresh.
        ready = true;
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener changeListener = (preference, newValue) -> {
        return handlePreferenceChange(preference, newValue);
    };

    /**
     * preference 값이 바뀌면 summary 를 갱신하고, 준비된 상태면 글꼴을 다시 적용한다.
     */
    private boolean handlePreferenceChange(Preference preference, Object newValue) {
        // Only list preferences are handled. For example, a new value equal to the third entry
        // value gives index 2, and getEntries()[2] becomes the summary. A value matching no entry
        // value gives index -1 and clears the summary. Returning true lets the new value be
        // stored.
        if (preference instanceof ListPreference) {
            String stringValue = newValue.toString();

            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            if (ready) {
                View view = viewsByKey.get(preference.getKey());
                // The listener runs before the new value is saved. The refresh therefore waits 500
                // ms, then applyFontSettings reads the saved size and the scroll view moves to the
                // edited preview.
                views.scrollView.postDelayed(() -> {
                    refreshView(view);
                }, 500);
            }

        } else if (preference instanceof CheckBoxPreference) {
        }
        return true;
    }

    /**
     * Reapplies every font setting, not only the one that changed, then brings the edited preview
     * into view when one is mapped.
     */
    private void refreshView(View view) {
        applyFontSettings();
        if (view != null) {
            views.scrollView.scrollToView(view);
        }
    }

    /**
     * preference 에 변경 리스너를 연결한다.
     */
    private void bindPreference(Preference preference) {
        // The same shared listener is set on every bound preference. A key with nothing stored
        // reaches the listener as an empty string, and if no entry value equals it, the summary is
        // cleared.
        preference.setOnPreferenceChangeListener(changeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        changeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }


    /**
     * preference 클릭 처리.
     */
    private Preference.OnPreferenceClickListener clickListener = (preference) -> {
        getApplication();
        String key = preference.getKey();
        // Only the restore key has an action. Font-size keys reach this listener too and pass
        // through with nothing done.
        switch (key) {
            case "setting_toeic_restore_setting": {
                restoreDefaults();
            }
        }
        return true;
    };

    /**
     * 환경설정값 초기화...
     */
    private void restoreDefaults() {
        // Clearing ready stops the bindPreference calls below from posting delayed refreshes. A
        // single direct refresh runs at the end instead.
        ready = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Each pair holds a font-size key and its default from string resources. These are the
        // same resources that applyFontSettings passes along with each key.
        String[][] keys = {
                {"setting_datetime_font_size", getString(R.string.setting_datetime_font_size_value)},
                {"setting_toeic_question_font_size", getString(R.string.setting_toeic_question_font_size_value)},
                {"setting_toeic_choice_font_size", getString(R.string.setting_toeic_choice_font_size_value)},
                {"setting_toeic_explanation_font_size", getString(R.string.setting_toeic_explanation_font_size_value)},
        };
        for (String[] key : keys) {
            pref.edit().putString(key[0], key[1]).apply();
        }

        pref.edit().commit();
        for (String[] key : keys) {
            // setValue updates the list preference's own value. Rebinding then recomputes the
            // summary from the value just written to the shared preferences.
            ListPreference listPreference = (ListPreference) findPreference(key[0]);
            listPreference.setValue(key[1]);
            bindPreference(listPreference);
        }
        ready = true;
        // Returns to the top of the preview, then reapplies all sizes at once.
        views.scrollView.scrollTo(0, 0);
        applyFontSettings();
    }

    /**
     * runtime font setting.
     */
    private void applyFontSettings() {

        // The date/time row is shown unless setting_is_show_datetime is stored as false; a missing
        // value counts as shown.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean is_show_datetime = prefs.getBoolean("setting_is_show_datetime", true);
        if (is_show_datetime) {
            views.dateTimeView.setVisibility(View.VISIBLE);
        } else {
            views.dateTimeView.setVisibility(View.GONE);
        }
        // Each preview view is passed to FontSizeUtil together with its size key, the preferences,
        // and the resource id of that key's default value.
        FontSizeUtil.applyFontSize(this, views.dateTimeView, prefs, "setting_datetime_font_size", R.string.setting_datetime_font_size_value);
        FontSizeUtil.applyFontSize(this, views.questionText, prefs, "setting_toeic_question_font_size", R.string.setting_toeic_question_font_size_value);
        FontSizeUtil.applyFontSize(this, views.choiceText, prefs, "setting_toeic_choice_font_size", R.string.setting_toeic_choice_font_size_value);
        FontSizeUtil.applyFontSize(this, views.explanationText, prefs, "setting_toeic_explanation_font_size", R.string.setting_toeic_explanation_font_size_value);
    }

    /**
     * Holds the preview views from the content layout. Constructing it registers each size key's
     * preview in viewsByKey, so it can only be built once the layout is set.
     */
    public class Views {
        public TextView dateTimeView;
        public TextView questionText;
        public TextView choiceText;
        public TextView explanationText;
        public DeepScrollView scrollView;

        public Views(View root) {
            dateTimeView = findViewById(R.id.datetime);
            questionText = findViewById(R.id.wd_question_text);
            explanationText = findViewById(R.id.wd_explanation_text);
            choiceText = findViewById(R.id.wd_choice_text);
            scrollView = findViewById(R.id.wd_scroll);

            viewsByKey.put("setting_datetime_font_size", dateTimeView);
            viewsByKey.put("setting_toeic_question_font_size", questionText);
            viewsByKey.put("setting_toeic_explanation_font_size", explanationText);
            viewsByKey.put("setting_toeic_choice_font_size", choiceText);
        }
    }
}
