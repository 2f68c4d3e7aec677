/*
 * Shows one study item at a time from an EngKrWordDb: a word, a TOEIC question or a talk sentence.
 * The user can step through items, change categories, pick from a word list, bookmark an item,
 * mark it known, or hear it spoken. Navigation runs through four reusable Rx chains (doCurrent,
 * doPrev, doNext, doRandom). Each one fetches an item with its producer on Schedulers.io(),
 * renders it with updateContent and then persists the position. The static bookmark_array is
 * reloaded from the bookmark database by setBookMark and handed to the word database on every
 * getDb call, so bookmark lookups and counts follow the latest read. Speech either plays a built
 * URL through MediaPlayer on a new thread or posts a TtsEvent on the event bus.
 */
package net.weltavia.engkr;

import alib.word.util.FragmentObservable;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;
import alib.word.CategoryDialogFragment;
import alib.word.db.BookmarkDatabase;
import alib.word.db.CategoryItemNavigator;
import alib.word.db.DeleteDatabase;
import alib.word.db.PreferenceStore;
import alib.word.dialog.ActionListDialogFragment;
import alib.word.dialog.BaseDialogFragment;
import alib.word.util.FontSizeUtil;
import alib.word.util.PrefValueUtil;
import alib.word.model.Category;
import alib.word.model.CategoryItem;
import alib.word.model.Item;
import alib.word.model.content.ItemContent;
import alib.word.model.content.TalkContent;
import alib.word.model.content.ToeicContent;
import alib.word.model.content.WordContent;
import alib.word.ver2.BaseWordFragment;
import alib.word.event.EventBusProvider;
import alib.word.event.TtsEvent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;


import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import lib.page.core._old.widget.DeepScrollView;
import lib.page.core.log.AppLog;
import lib.page.core.log.ToastUtil;
import lib.page.core.util.IntentUtils;
import lib.page.core.util.TintUtils;

import net.weltavia.engkr.common.BookmarkActivity;
import net.weltavia.engkr.common.DeleteActivity;

import org.json.JSONArray;

public class WordFragment extends BaseWordFragment {
  /**
   * Key in the default SharedPreferences for a counter that init raises by one on each run.
   * updateContent reads it to decide when the example guide may appear.
   */
  private static final String LAUNCH_COUNT = "word_fragment_launch_count";

  /**
   * Alpha given to the bottom action bar when examples are drawn or an item is expanded.
   * updateContent sets it back to 1 for every new item before the type-specific code may lower it
   * again.
   */
  final float ALPHA_VALUE = 0.80f;
  /**
   * Holds at most one player. getMediaPlayer releases the previous one before creating the next,
   * and onDestroy releases whatever is left.
   */
  private MediaPlayer mediaPlayer;
  /**
   * Created lazily by getDb and dropped by closeWordDb, so the next getDb call builds a fresh
   * instance.
   */
  private EngKrWordDb wordDb;
  /**
   * Assigned in init. Every method that touches holder (applyUiConfig, updateContent, drawExample
   * and the click handlers) depends on init having run first.
   */
  private ViewHolder holder;
  private Boolean isRandomMode = null;
  /**
   * Static, so all instances of this fragment share it. setBookMark and saveBookmark rewrite it,
   * getDb passes it to the word database, and updateContent uses its length as the item count of
   * the bookmark category.
   */
  public static JSONArray bookmark_array;
  /**
   * startClockTimer replaces this with a new Timer each time, and stopClockTimer cancels the
   * current one. That is why applyUiConfig stops the timer before starting another.
   */
  private Timer clockTimer;

  /**
   * Each field is a reusable chain that is triggered with subscribe(); the error handler decides what the
   * user sees when the database cannot supply an item.
   */
  Observable<CategoryItem> doCurrent = createChangeObservable((subscriber) -> emitCurrent(subscriber), AppLog::logException);
  /**
   * Any exception from moveToPreviousItem is logged and answered with the dialog_title_info_first
   * dialog. onErrorResumeNext then completes the chain empty, so nothing is rendered.
   */
  Observable<CategoryItem> doPrev = createChangeObservable((subscriber) -> emitPrev(subscriber), this::onPrevError);
  /**
   * Mirrors doPrev: a failure in moveToNextItem is logged and shown with the
   * dialog_title_info_last dialog, and the view keeps the old item.
   */
  Observable<CategoryItem> doNext = createChangeObservable((subscriber) -> emitNext(subscriber), this::onNextError);
  /**
   * Errors from the random move are dropped without logging or a dialog. The chain just completes
   * empty.
   */
  Observable<CategoryItem> doRandom = createChangeObservable((subscriber) -> emitRandom(subscriber), (ignore) -> {});

  /**
   * Fragments need a public no-argument constructor so the platform can recreate them. Setup
   * happens later, in init and initView, not here.
   */
  public WordFragment() {
  }

  /**
   * Emits the database's current item without moving the cursor. It is used for refreshes after
   * settings, category or selection changes.
   */
  private void emitCurrent(Subscriber subscriber) {
    subscriber.onNext(getDb().getCurrentItem());
  }

  /**
   * Moves the cursor back one item and emits the item it lands on. An exception from the move
   * reaches doOnError, which routes it to onPrevError.
   */
  private void emitPrev(Subscriber subscriber) {
    EngKrWordDb wordDb = getDb();
    subscriber.onNext(wordDb.moveToPreviousItem());
  }

  private void onPrevError(Throwable err) {
    AppLog.logException(err);
    showAlertDialog(R.string.dialog_title_info_first);
  }

  /**
   * Moves the cursor forward one item and emits it. A failing move ends in onNextError instead of
   * a render.
   */
  private void emitNext(Subscriber subscriber) {
    EngKrWordDb wordDb = getDb();
    subscriber.onNext(wordDb.moveToNextItem());
  }

  private void onNextError(Throwable err) {
    AppLog.logException(err);
    showAlertDialog(R.string.dialog_title_info_last);
  }

  /**
   * The random move returns nothing this code uses, so the item is read back with getCurrentItem
   * after the move.
   */
  private void emitRandom(Subscriber subscriber) {
    EngKrWordDb wordDb = getDb();
    wordDb.moveToRandomItem();
    subscriber.onNext(wordDb.getCurrentItem());
  }

  /**
   * Positions follow the entries of dialog_items_bookmark_menu_array opened in
   * onClickBookmarkButton. 0 bookmarks the current item, 1 marks it known through saveDelete, 2
   * opens BookmarkActivity and 3 opens DeleteActivity. Any other position does nothing.
   */
  private void onBookmarkMenuSelected(int position) {
    if (position == 0) {
      Item item = getItem();
      saveBookmark(item);
    } else if (position == 1) {
      Item item = getItem();
      saveDelete(item);
    } else if (position == 2) {
      Intent intent = new Intent(getContext(), BookmarkActivity.class);
      startActivity(intent);
    } else if (position == 3) {
      Intent intent = new Intent(getContext(), DeleteActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Stores the category selection that is active now. onCategorySelected runs this on
   * Schedulers.io() before applying a new set.
   */
  private EngKrWordDb prepareDbForRead() {
    EngKrWordDb wordDb = getDb();
    wordDb.saveSelectedCategories();
    return wordDb;
  }

  /**
   * Applies the chosen categories and returns the same database, so the Async chain can hand it on
   * to refreshCurrentItem.
   */
  private EngKrWordDb prepareDbForCategories(Set categories) {
    EngKrWordDb wordDb = getDb();
    wordDb.selectCategories(categories);
    return wordDb;
  }

  /**
   * Re-renders through doCurrent. That chain reads the current item again from getDb(), not from
   * the argument.
   */
  private void refreshCurrentItem(EngKrWordDb db) {
    doCurrent.subscribe();
  }

  /**
   * Returns false and leaves the database unchanged when the dialog has no category checked, or
   * when the category whose title equals the hard-coded literal has an item_count of 0. Otherwise
   * it returns true and starts database work only if the set differs from the stored selection.
   */
  private boolean onCategorySelected(CategoryDialogFragment dialog, View view) {
    Set<Category> oldSet = getDb().getSelectedCategories();
    final Set<Category> selectedSet = dialog.getSelectedCategorySet();
    if (selectedSet.isEmpty()) {
      ToastUtil.instance.showToastRes(R.string.select_one_more_category, Toast.LENGTH_SHORT);
      return false;
    } else {
      for (final Category category : selectedSet) {
        if (category.title.equals("즐겨찾기") && category.item_count == 0) {
          ToastUtil.instance.showToastText("즐겨찾기가 목록이 없습니다.", Toast.LENGTH_SHORT);
          return false;
        }
      }
      // Set equality. Confirming the same categories again only refreshes bookmark_array, with no
      // database switch or re-render.
      boolean modified = !oldSet.equals(selectedSet);
      // Reloads bookmark_array before any database work, so the getDb calls inside the Async
      // lambdas pass the latest bookmark list along.
      setBookMark();
      if (modified) {
        // Saves the current selection before switching to the new set; both calls run on the same
        // scheduler, Schedulers.io().
        Async.start(() -> prepareDbForRead(), Schedulers.io());
        // The second chain is bound to this fragment through FragmentObservable.bindFragment, so refreshCurrentItem
        // redraws only after the new categories have been applied.
        FragmentObservable.bindFragment(this, Async.start(() -> prepareDbForCategories(selectedSet), Schedulers.io()))
            .subscribe((db) -> refreshCurrentItem(db));
      }
      return true;
    }
  }

  /**
   * Selection index 0 means the US accent, and any other index means UK. With web TTS, US goes
   * through the Type2 URL builder and UK through Type1. Otherwise a TtsEvent with that accent is
   * posted on the event bus.
   */
  private void speakWord(boolean use_web_tts, String word, int selection) {
    TtsEvent.Accent accent = selection == 0 ? TtsEvent.Accent.US : TtsEvent.Accent.UK;
    if (use_web_tts) {
      if(accent == TtsEvent.Accent.US){
        speakWebTTS(YoudaoVoiceUrlType2.buildUrl(word));
      }else{
        speakWebTTS(YoudaoVoiceUrlType1.buildUrl(word));
      }
    } else {
      EventBusProvider.getBus().post(new TtsEvent(word, accent));
    }
  }

  /**
   * Handles a pick in the word list dialog. It looks up the item, makes it the current one,
   * renders it, closes the dialog and saves the category selection. dismissAllowingStateLoss
   * avoids the exception a plain dismiss throws after the activity state is saved.
   */
  private void onWordSelected(WordListDialogFragment dialog, int category_id, int item_id, String word) {
    AppLog.logError(" setOnClickWord category_id1=>" + category_id + " item_id=>" + item_id + " word=>" + word);

    CategoryItem categoryItem = getDb().findCategoryItem(category_id, item_id);

    AppLog.logError(" setOnClickWord category_id2=>" + category_id + " item_id=>" + item_id + " word=>" + word +"wordDb.BOOKMARK_CATEOGORY_ID=>" + EngKrWordDb.bookmarkCategoryId );
    // For the folder whose id equals EngKrWordDb.bookmarkCategoryId, the item is looked up by its word
    // instead of item_id, and that result replaces the first lookup.
    if(category_id ==  EngKrWordDb.bookmarkCategoryId ){
      AppLog.logError(" setOnClickWord category_id3=>" + category_id + " item_id=>" + item_id + " word=>" + word );
      categoryItem = getDb().findCategoryItemByWord(category_id, word);
    }

    // Must come before doCurrent.subscribe(), because emitCurrent reads getCurrentItem and would
    // otherwise show the previous item.
    getDb().setCurrentItem(categoryItem);
    doCurrent.subscribe();
    dialog.dismissAllowingStateLoss();
    getDb().saveSelectedCategories();
  }

  /**
   * Storing setting_word_example_count also stops the guide from coming back, since updateContent
   * shows it only while that key is absent. The re-render then draws the examples with the new
   * count.
   */
  private void onExampleGuideConfirm(DialogInterface dialog, int which) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    pref.edit().putString("setting_word_example_count", "1").apply();
    holder.exampleGuideContainer.setVisibility(View.GONE);
    doCurrent.subscribe();
  }

  /**
   * Runs from init and from every onResume. It tints nine icons, shows or hides the date line and
   * its clock, applies the font size preferences, and adjusts the button labels for the concise
   * and random settings.
   */
  private void applyUiConfig() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    FragmentActivity context = getActivity();
    int[] imageViewId = new int[] {R.id.first_down_arrow_dark, R.id.bookmark_icon, R.id.wd_more_button_up_arrow_dark, R.id.wd_wordlist_image,
        R.id.voice_button_image, R.id.wd_more_button_down_arrow_dark, R.id.prev_button_image, R.id.next_button_image, R.id.wd_setting_image};
    // Each id must exist in the layout, because the cast ImageView goes straight to the tint
    // helper without a null check.
    for (int id : imageViewId) {
      int defaultColor = R.attr.ref_light_button_text_default_color;
      TintUtils.tintWithThemeAttr(getActivity(), defaultColor, (ImageView) getView().findViewById(id));
    }
    boolean is_show_datetime = pref.getBoolean("setting_is_show_datetime", true);
    if (is_show_datetime) {
      getView().findViewById(R.id.datetime).setVisibility(View.VISIBLE);
    } else {
      getView().findViewById(R.id.datetime).setVisibility(View.GONE);
    }
    // Stopping before starting keeps a single ticking Timer across repeated calls, for example on
    // every resume.
    if (is_show_datetime) {
      setDateTime();
      stopClockTimer();
      startClockTimer();
    }

    FontSizeUtil.applyFontSize(context, holder.datetimeText, pref, "setting_datetime_font_size", R.string.setting_datetime_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.wordText, pref, "setting_word_word_font_size", R.string.setting_word_word_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.displayText, pref, "setting_word_display_font_size", R.string.setting_word_display_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.grammerText, pref, "setting_word_grammer_font_size", R.string.setting_word_grammer_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.voiceEngText, pref, "setting_word_voice_font_size", R.string.setting_word_voice_font_size_value);
    // Both voice lines share one size key, so the US and UK pronunciation texts always match in
    // size.
    FontSizeUtil.applyFontSize(context, holder.voiceUsaText, pref, "setting_word_voice_font_size", R.string.setting_word_voice_font_size_value);

    FontSizeUtil.applyFontSize(context, holder.conciseText, pref, "setting_word_concise_font_size", R.string.setting_word_concise_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.contentText, pref, "setting_word_content_font_size", R.string.setting_word_content_font_size_value);

    FontSizeUtil.applyFontSize(context, holder.questionText, pref, "setting_toeic_question_font_size", R.string.setting_toeic_question_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.choiceText, pref, "setting_toeic_choice_font_size", R.string.setting_toeic_choice_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.explanationText, pref, "setting_toeic_explanation_font_size", R.string.setting_toeic_explanation_font_size_value);

    FontSizeUtil.applyFontSize(context, holder.talkExampleText, pref, "setting_talk_example_font_size", R.string.setting_talk_example_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.talkExplanationText, pref, "setting_talk_explanation_font_size", R.string.setting_talk_explanation_font_size_value);
    FontSizeUtil.applyFontSize(context, holder.talkWordsText, pref, "setting_talk_words_font_size", R.string.setting_talk_words_font_size_value);

    boolean is_show_concise_definition = pref.getBoolean("setting_is_show_concise_definition", true);
    // Only the false case is handled here. updateContentWordItem sets this label again for every
    // word item anyway.
    if (!is_show_concise_definition) {
      holder.moreButtonText.setText(R.string.show_concise_definition);
    }
    // Matches init, which points doNext and doPrev at doRandom in random mode, so both buttons
    // carry the random label.
    if (isRandomMode()) {
      holder.nextButtonText.setText(R.string.random);
      holder.prevButtonText.setText(R.string.random);
    }
    // Hidden here on every config pass. updateContent decides again on the next render whether the
    // guide should appear.
    holder.exampleGuideContainer.setVisibility(View.GONE);
  }

  private void onSettingButtonClick(View view) {
    FragmentActivity context = getActivity();
    Class<?> activity = getSettingActivityClass();
    Intent intent = new Intent(context, activity);
    // Calls startActivityForResult on the host activity with request code 10, so the result is
    // delivered to that activity's onActivityResult and not to this fragment.
    getActivity().startActivityForResult(intent, 10);
  }

  /**
   * Writes the default example count through PrefValueUtil and hides the guide. Unlike the confirm
   * path, it does not re-render the item.
   */
  private void onExampleGuideCancel(DialogInterface dialog, int which) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    PrefValueUtil.applyDefault(getActivity(), pref, "setting_word_example_count", R.string.setting_word_example_count_value);
    holder.exampleGuideContainer.setVisibility(View.GONE);
  }

  /**
   * Collapsing is a plain re-render: updateContent shows the more button again, hides the collapse
   * button and redraws the unexpanded layout.
   */
  private void onCollapseClick(View v) {
    doCurrent.subscribe();
  }

  /**
   * Splits the text on newlines and adds each line as an HTML-rendered TextView. After every
   * second line it adds a headset button that speaks the line before it, then a blank line. For
   * lines L0 to L3 the result is L0, L1, button(L0), blank, L2, L3, button(L2), blank. With an odd
   * count, the last line gets no button, and whitespace-only text leaves the container empty.
   */
  private void drawExample(final String text) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Clears the example views of the previous item so they don't pile up across renders.
    holder.exampleContainer.removeAllViewsInLayout();
    holder.exampleContainer.setOrientation(LinearLayout.VERTICAL);
    if (text.trim().length() > 0) {
      int len = text.split("\n").length;
      for (int i = 0; i < len; i++) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(getActivity());
        tv.setVisibility(View.VISIBLE);
        tv.setText(Html.fromHtml(text.split("\n")[i]));
        layout.addView(tv);

        // setTextAppearance(int) exists only from API 23 (M). Older devices need the overload that
        // takes a Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          tv.setTextAppearance(getActivity(), R.style.WdContentWordExampleText);
        } else {
          tv.setTextAppearance(R.style.WdContentWordExampleText);
        }

        // The size preference is stored as a string with a default of "15". A value that is not an
        // integer throws NumberFormatException out of drawExample.
        tv.setTextSize(Integer.parseInt(pref.getString("setting_word_example_font_size", "15")));
        holder.exampleContainer.addView(layout);
        // after every second line, add a speak button for the line before it
        if ((i + 1) % 2 == 0) {
          // The button speaks line i-1: with pairs of lines, the earlier line of each pair is the
          // one read aloud.
          String selected_text = text.split("\n")[i - 1];
          // Removes the span from the first "(" to the last ")", as long as no ">" lies between
          // them. The match is greedy, so "Go (a) and (b) now" becomes "Go  now" and not "Go  and
          // now".
          selected_text = selected_text.replaceAll("\\([^>]*\\)", "");

          // Html.fromHtml(...).toString() strips the markup, so only plain text is sent to speech.
          final String exampleSpeakText = Html.fromHtml(selected_text).toString();

          // create button utility layout
          LinearLayout button_layout = new LinearLayout(getActivity());
          ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          button_layout.setLayoutParams(layoutParams);

          // create button layout in utility layout
          Context button_context = new ContextThemeWrapper(getActivity(), R.style.WdContentBottomImageButton);
          LinearLayout button_container = new LinearLayout(button_context);

          // resolves the theme's content text color
          final TypedValue typedValue = new TypedValue();

          // create button image in button layout
          ImageView button_icon = new ImageView(getActivity(), null, R.style.WdContentBottomImageButtonImage);
          ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          button_container.setLayoutParams(containerParams);
          button_icon.setImageResource(R.drawable.ic_headset_black_36dp);
          ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          button_icon.setLayoutParams(iconParams);
          // Resolves the theme attribute to a color resource id and tints the headset icon with
          // it. SRC_ATOP keeps the icon's shape and replaces its color.
          getActivity().getTheme().resolveAttribute(R.attr.ref_book_content_text_color, typedValue, true);
          button_icon.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), typedValue.resourceId),
              PorterDuff.Mode.SRC_ATOP);

          // apply button events
          button_container.setOnClickListener((v) ->
              speakWordVoiceOption(pref, exampleSpeakText, v));

          button_icon.setScaleX(0.5f);
          button_icon.setScaleY(0.5f);

          button_container.setGravity(Gravity.CENTER_HORIZONTAL);
          button_container.addView(button_icon);
          button_layout.addView(button_container);
          button_layout.setGravity(Gravity.CENTER_HORIZONTAL);

          // append the button layout
          holder.exampleContainer.addView(button_layout);

          TextView brTv = new TextView(getActivity());
          brTv.setVisibility(View.VISIBLE);
          // Adds an empty line after each button, so every pair of example lines is set apart from
          // the next.
          brTv.setText(Html.fromHtml((i + 1) % 2 == 0 ? "<br />" : ""));
          holder.exampleContainer.addView(brTv);
        }
      }
    }
  }

  /**
   * Builds the shared text from the two share strings, a dash and the google_url_4 string, then
   * offers it through the app chooser titled select_app_for_share.
   */
  private void onShareConfirm(DialogInterface dialog, int which) {
    String subject = getString(R.string.share_message_prefix);
    String message = getString(R.string.share_message_postfix);
    String body = subject + message + " – " + getString(R.string.google_url_4);
    String title = getString(R.string.select_app_for_share);
    IntentUtils.shareTextToKnownApps(getActivity(), "", body, title);
  }

  /**
   * Replaces the plain choice text with markedChoice() and shows the explanation. This is the
   * TOEIC answer reveal triggered by the more button.
   */
  private void expandForToeicItem(Item item) {
    ToeicContent content = (ToeicContent) item.getContent();
    holder.choiceText.setText(content.markedChoice());
    holder.explanationContainer.setVisibility(View.VISIBLE);
    holder.explanationText.setText(content.explanation);
  }

  /**
   * Reveals the full word entry. The display form appears only if it is non-empty and differs from
   * the word. Grammar shows when present, the full content is shown, and up to
   * WordContent.MAX_EXAMPLE examples are drawn instead of the count from preferences. Any
   * exception, including a failed cast, is logged and the remaining steps are skipped.
   */
  private void expandForWordItem(Item item) {
    try {
      WordContent content = (WordContent) item.getContent();
      boolean displayConditions = !TextUtils.equals(content.word, content.display) && !TextUtils.isEmpty(content.display);
      if (displayConditions) {
        holder.displayText.setVisibility(View.VISIBLE);
      } else {
        holder.displayText.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(content.grammer)) {
        holder.grammerContainer.setVisibility(View.VISIBLE);
      } else {
        holder.grammerContainer.setVisibility(View.GONE);
      }
      holder.grammerText.setText(content.grammer);
      holder.conciseContainer.setVisibility(View.VISIBLE);
      holder.contentText.setVisibility(View.VISIBLE);
      holder.contentText.setText(content.content);
      String example = content.examples(WordContent.MAX_EXAMPLE, false);
      if (!TextUtils.isEmpty(example)) {
        holder.exampleContainer.setVisibility(View.VISIBLE);
      } else {
        holder.exampleContainer.setVisibility(View.GONE);
      }
      drawExample(example);
    } catch (Exception err) {
      AppLog.logError(err.getLocalizedMessage());
    }
  }

  private void onPrevClick(View v) {
    doPrev.subscribe();
  }

  /**
   * Runs on the thread started by speakWebTTS, because MediaPlayer.prepare() blocks until the
   * source is ready. Spaces become "+" before the URL is parsed. Failures are logged only, so the
   * user simply hears nothing.
   */
  private void playWebTts(String text) {
    try {
      // Each call gets a new player from getMediaPlayer, which releases the player of any earlier
      // clip.
      MediaPlayer player = getMediaPlayer();
      text = text.replaceAll(" ", "+");
      AppLog.logDebug("speakWebTTS => " + text);
      player.setDataSource(getActivity(), Uri.parse(text));
      player.prepare();
      player.start();
    } catch (Exception err) {
      AppLog.logError(err.getLocalizedMessage());
    }
  }

  private void onNextClick(View v) {
    doNext.subscribe();
  }

  /**
   * Order matters. The holder must exist before the bind methods and applyUiConfig read its views,
   * and the random aliasing must happen before the prev and next listeners call their chains. The
   * fragment view must already exist, since the ViewHolder's field initializers call getView().
   */
  private void init() {
    holder = new ViewHolder();
    if (isRandomMode()) {
      // After this, onPrevClick, onNextClick and saveDelete all subscribe doRandom, and the error
      // dialogs of doPrev and doNext are no longer used by this instance.
      doNext = doPrev = doRandom;
    }
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    bindActionbarEvents();
    bindContentEvents();
    bindNavigatorEvents();
    applyUiConfig();
    // Async.start runs the increment at once on a background scheduler without needing a
    // subscriber. The returned count is not read here, and updateContent reads the stored value
    // later.
    Async.start(() -> {
      int launchCount = pref.getInt(LAUNCH_COUNT, 0);
      pref.edit().putInt(LAUNCH_COUNT, launchCount + 1).apply();
      return launchCount + 1;
    });
  }

  @Deprecated
  private boolean isLaunchFromService() {
    Intent intent = getActivity().getIntent();
    Bundle bundle = intent != null ? intent.getExtras() : null;
    return bundle != null && bundle.containsKey("setting_onscreen_show_order");
  }

  /**
   * Returns whatever nextItemOrNull gives, null included. onDoneClick uses only the completion of
   * this call, not the value.
   */
  private CategoryItem fetchCurrentItem() {
    EngKrWordDb wordDb = getDb();
    return wordDb.nextItemOrNull();
  }

  /**
   * Same accent and TTS routing as speakWord, applied to the talk item's example sentence.
   */
  private void speakTalkExample(boolean use_web_tts, TalkContent content, int selection) {
    TtsEvent.Accent accent = selection == 0 ? TtsEvent.Accent.US : TtsEvent.Accent.UK;
    if (use_web_tts) {
      if(accent == TtsEvent.Accent.US){
        speakWebTTS(YoudaoVoiceUrlType2.buildUrl(content.example));
      }else{
        speakWebTTS(YoudaoVoiceUrlType1.buildUrl(content.example));
      }
    } else {
      EventBusProvider.getBus().post(new TtsEvent(content.example, accent));
    }
  }

  /**
   * Asks the database to persist its current item. onDoneClick runs this before finishing the
   * activity.
   */
  private void resetDbPosition() {
    EngKrWordDb wordDb = getDb();
    wordDb.persistCurrentItem();
  }

  /**
   * A voice type of "usa" speaks with the US accent and "eng" with the UK accent, through web TTS
   * or a TtsEvent. Any other stored value opens an accent chooser whose pick goes to
   * speakTalkExample. Exceptions are logged.
   */
  private void speakTalkExampleWithVoice(SharedPreferences pref, boolean use_web_tts, TalkContent content, View v) {
    try {
      String optionWord = pref.getString("setting_voice_type", getString(R.string.setting_voice_type_value));
      switch (optionWord){
        case "usa":
          if (use_web_tts) {
            speakWebTTS(YoudaoVoiceUrlType2.buildUrl(content.example));
          } else {
            EventBusProvider.getBus().post(new TtsEvent(content.example, TtsEvent.Accent.US));
          }
        break;
        case "eng":
          if (use_web_tts) {
            speakWebTTS(YoudaoVoiceUrlType1.buildUrl(content.example));
          } else {
            EventBusProvider.getBus().post(new TtsEvent(content.example, TtsEvent.Accent.UK));
          }
        break;
        default:
          ActionListDialogFragment dialog = ActionListDialogFragment
              .newInstance(R.drawable.ic_headset_black_48dp, getString(R.string.dialog_title_select_accent),
                  getResources().getStringArray(R.array.dialog_items_sound_array), BaseDialogFragment.ButtonType.BUTTON0);
          dialog.setOnClickTitleListener((selection) -> speakTalkExample(use_web_tts, content, selection));
          dialog.show(getFragmentManager());
      }
    } catch (Exception err) {
      AppLog.logError(err.getLocalizedMessage());
    }
  }

  /**
   * Ends the host activity. It runs inside onDoneClick's completion steps, after the position has
   * been persisted.
   */
  private void finishActivity() {
    FragmentActivity activity = getActivity();
    activity.finish();
  }

  /**
   * Returns a WordFragment_ instance rather than this class, so callers get that subclass's
   * behaviour.
   */
  public static WordFragment newInstance() {
    return new WordFragment_();
  }

  /**
   * Runs fetchCurrentItem on Schedulers.io(), then on completion persists the position, finishes
   * the activity and calls trackCurrentCategory, in that order. doOnCompleted actions run in the
   * order they are chained.
   */
  private void onDoneClick(View view) {
    FragmentObservable.bindFragment(this, Async.start(() -> fetchCurrentItem(), Schedulers.io()))
        .doOnCompleted(() -> resetDbPosition())
        .doOnCompleted(() -> finishActivity())
        .doOnCompleted(this::trackCurrentCategory)
        .subscribe();
  }

  /**
   * The last step of each change chain, run after updateContent, so the item just shown becomes
   * the stored position.
   */
  private void resetDbPositionForItem(CategoryItem item) {
    EngKrWordDb wordDb = getDb();
    wordDb.persistCurrentItem();
  }

  /**
   * Adds the current word to the favorites folder and reloads bookmark_array, sorted by "word"
   * when setting_is_word_position_abc is true and by "position" otherwise. Any exception in these
   * steps, not only a repeated add, shows the bookmark_already toast. The database instance is
   * closed in finally, and setBookMark then reopens it for a final reload.
   */
  private void saveBookmark(Item item) {
    BookmarkDatabase bookmarkDb = BookmarkDatabase.getInstance(getActivity());
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    try {
      Integer parent_id = bookmarkDb.getFavoriteFolderId();
      WordContent wordContent = (WordContent)item.getContent();
      bookmarkDb.addItem(parent_id, wordContent.word, wordContent.concise, item.id);
      boolean is_alphabet_setting = pref.getBoolean("setting_is_word_position_abc", false);
      bookmark_array = bookmarkDb.getItemsInFolder(parent_id, is_alphabet_setting?"word":"position");
      AppLog.logError("JSONArray bookmark_array => " + bookmark_array.length());
      ToastUtil.instance.showToastRes(R.string.bookmark_saved, Toast.LENGTH_SHORT);
    } catch (Exception err) {
      ToastUtil.instance.showToastRes(R.string.bookmark_already, Toast.LENGTH_SHORT);
    } finally {
      BookmarkDatabase.closeInstance();
    }
    setBookMark();
  }

  private void saveDelete(Item item) {
    // Refuses to mark an item known while viewing the bookmark category. It also refuses when the
    // selected categories hold fewer than 2 items, so at least one item is left to show.
    if (getDb().getCurrentItem().category_id == EngKrWordDb.bookmarkCategoryId) {
      ToastUtil.instance.showToastRes(R.string.not_allow_favorite_know, Toast.LENGTH_SHORT);
      return;
    } else if (getDb().countItems(getDb().getSelectedCategoriesMask()) < 2) {
      ToastUtil.instance.showToastRes(R.string.not_allow_delete_more, Toast.LENGTH_SHORT);
      return;
    }

    DeleteDatabase deleteDb = DeleteDatabase.getInstance(getActivity());
    try {
      Integer parent_id = deleteDb.getFavoriteFolderId();
      WordContent wordContent = (WordContent)item.getContent();

      // Records the word in the known-words folder first, then flags the item in the word database
      // with updateDeleteFlag(item.id, 0).
      deleteDb.addItem(parent_id, wordContent.word, wordContent.concise, item.id);
      getDb().updateDeleteFlag(item.id, 0);

      ToastUtil.instance.showToastRes(R.string.know_saved, Toast.LENGTH_SHORT);

      // Moves away from the removed item: forward if a next item exists, otherwise back. In random
      // mode both branches run doRandom.
      if(getDb().hasNextItem()){
        doNext.subscribe();
      }else{
        doPrev.subscribe();
      }

    } catch (Exception err) {
      AppLog.logError("saveDelete => " + err.getLocalizedMessage());
    } finally {
      DeleteDatabase.closeInstance();
    }
  }

  /**
   * Confirming leads to onExampleGuideConfirm and cancelling to onExampleGuideCancel. Both hide
   * the guide container.
   */
  private void showExampleGuide(View layout) {
    new AlertDialog.Builder(getActivity())
        .setTitle(R.string.show_example_guide_title)
        .setMessage(R.string.show_example_guide_message)
        .setIcon(R.drawable.ic_local_play_black_48dp)
        .setPositiveButton(android.R.string.yes, (dialog, which) -> onExampleGuideConfirm(dialog, which))
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> onExampleGuideCancel(dialog, which))
        .show();
  }

  /**
   * Shown once, from the first press of the more button. The only button leads to the share flow
   * in onShareConfirm.
   */
  private void showMoreButtonShareing() {
    new AlertDialog.Builder(getActivity())
        .setTitle(R.string.show_more_button_recommendation_title)
        .setMessage(R.string.show_more_button_recommendation_message)
        .setPositiveButton(android.R.string.yes, (dialog, which) -> onShareConfirm(dialog, which))
        .setIcon(R.drawable.ic_local_play_black_48dp)
        .show();
  }

  /**
   * Same routing as speakWord: selection 0 means US through the Type2 builder, and anything else
   * means UK through Type1.
   */
  private void speakWordFromDialog(boolean use_web_tts, String word, int selection) {
    TtsEvent.Accent accent = selection == 0 ? TtsEvent.Accent.US : TtsEvent.Accent.UK;
    if (use_web_tts) {
      if(accent == TtsEvent.Accent.US){
        speakWebTTS(YoudaoVoiceUrlType2.buildUrl(word));
      }else{
        speakWebTTS(YoudaoVoiceUrlType1.buildUrl(word));
      }
    } else {
      EventBusProvider.getBus().post(new TtsEvent(word, accent));
    }
  }

  /**
   * Renders one item. It refreshes bookmarks, sets the category title and "position / count"
   * progress, shows the container matching the item type, and resets the expanded state. The
   * content flags then decide which buttons appear, and the type-specific updater fills the
   * fields. The example guide comes last.
   */
  private void updateContent(@NonNull CategoryItem categoryItem) {
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    setBookMark();
    final Category category = categoryItem.category;
    // In PLANNED sort mode the progress uses the planned position; any other mode uses the
    // alphabetical one. For example, position 3 in a category of 120 items is formatted with
    // progress_format as (3, 120).
    int position_display = getDb().getSortMode() == CategoryItemNavigator.SortMode.PLANNED ?
        categoryItem.position_in_category : categoryItem.position_abc_in_category;
    holder.categoryText.setText(category.title);
    // bookmark_array is non-null here because setBookMark ran at the top of this method.
    if(category.id==EngKrWordDb.bookmarkCategoryId){ //즐겨찾기 추가 문장 숫자
      category.item_count = bookmark_array.length();
    }
    holder.progressText.setText(String.format(getString(R.string.progress_format), position_display, category.item_count));
    Item.ItemType itemType = categoryItem.item.itemType();
    if (itemType == Item.ItemType.WORD) {
      holder.wordItemContainer.setVisibility(View.VISIBLE);
    } else {
      holder.wordItemContainer.setVisibility(View.GONE);
    }
    if (itemType == Item.ItemType.TOEIC) {
      holder.toeicItemContainer.setVisibility(View.VISIBLE);
    } else {
      holder.toeicItemContainer.setVisibility(View.GONE);
    }
    if (itemType == Item.ItemType.TALK) {
      holder.talkItemContainer.setVisibility(View.VISIBLE);
    } else {
      holder.talkItemContainer.setVisibility(View.GONE);
    }
    // Scrolls to the top and returns the more and collapse buttons to their unexpanded state, so
    // the new item never inherits the previous item's expansion.
    holder.scrollView.scrollTo(0, 0);
    holder.moreButton.setVisibility(View.VISIBLE);
    holder.collapseButton.setVisibility(View.GONE);
    holder.bottomActionContainer.setVisibility(View.VISIBLE);
    holder.bottomActionContainer.setBackgroundColor(Color.TRANSPARENT);
    holder.bottomActionContainer.setAlpha(1);
    ItemContent content = categoryItem.item.getContent();
    if (content.vocable()) {
      holder.voiceButton.setVisibility(View.VISIBLE);
    } else {
      holder.voiceButton.setVisibility(View.GONE);
    }
    if (content.bookmarkable()) {
      holder.bookmarkButton.setVisibility(View.VISIBLE);
    } else {
      holder.bookmarkButton.setVisibility(View.GONE);
    }
    if (content.expandable()) {
      // Overrides the VISIBLE set a few lines above. The TOEIC updater may change it once more,
      // depending on its explanation setting.
      holder.bottomActionContainer.setVisibility(View.VISIBLE);
    } else {
      holder.bottomActionContainer.setVisibility(View.GONE);
    }
    switch (categoryItem.item.itemType()) {
      case TOEIC:
        updateContentToeicItem(categoryItem);
        break;
      case WORD:
        updateContentWordItem(categoryItem);
        break;
      case TALK:
        updateContentTalkItem(categoryItem);
        break;
      default:
        break;
    }
    // The guide appears only while the example-count key was never written and after more than 3
    // counted launches. The fourth init brings the counter to 4, so the guide shows from then on.
    boolean show_example_guide = !pref.contains("setting_word_example_count")
        && pref.getInt(LAUNCH_COUNT, 0) > 3;
    if (show_example_guide) {
      holder.exampleGuideContainer.setVisibility(View.VISIBLE);
    } else {
      holder.exampleGuideContainer.setVisibility(View.GONE);
    }
    if (show_example_guide) {
      holder.exampleGuideButton.setOnClickListener(v -> showExampleGuide(v));
    }
  }

  /**
   * Binds the TTS button again for each talk item, so a click always speaks the item on screen.
   * The web TTS flag is read at render time, while the voice type is read at click time.
   */
  private void updateContentTalkItem(@NonNull CategoryItem categoryItem) {
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final boolean use_web_tts = pref.getBoolean("setting_default_web_tts", true);
    final TalkContent content = (TalkContent) categoryItem.item.getContent();
    holder.talkExampleText.setText(content.example);
    holder.talkExplanationText.setText(content.explanation);
    if (TextUtils.isEmpty(content.words)) {
      holder.talkWordsText.setVisibility(View.GONE);
    } else {
      holder.talkWordsText.setVisibility(View.VISIBLE);
    }
    holder.talkWordsText.setText(content.words);
    holder.voiceTtsButton.setOnClickListener((v) -> speakTalkExampleWithVoice(pref, use_web_tts, content, v));
  }

  /**
   * With setting_is_show_toeic_explanation on, the explanation is shown at once and the bottom bar
   * with the show-answer button is hidden. Otherwise the explanation stays hidden until the more
   * button calls expandForToeicItem.
   */
  private void updateContentToeicItem(@NonNull CategoryItem categoryItem) {
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    ToeicContent content = (ToeicContent) categoryItem.item.getContent();
    holder.moreButtonText.setText(R.string.more_button_show_answer_text);
    boolean show_explanation = pref.getBoolean("setting_is_show_toeic_explanation", false);
    if (show_explanation) {
      holder.bottomActionContainer.setVisibility(View.GONE);
      holder.explanationContainer.setVisibility(View.VISIBLE);
    } else {
      holder.bottomActionContainer.setVisibility(View.VISIBLE);
      holder.explanationContainer.setVisibility(View.GONE);
    }
    if (show_explanation) {
      holder.explanationText.setText(content.explanation);
    }
    holder.questionText.setText(content.question);
    holder.choiceText.setText(content.choice);
  }

  /**
   * Fills a word item in its collapsed form. The full content and display form stay hidden until
   * expansion, and the pronunciation lines depend on available data and settings. The concise
   * block and grammar follow setting_is_show_concise_definition, and the example count comes from
   * preferences.
   */
  private void updateContentWordItem(@NonNull CategoryItem categoryItem) {
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final WordContent content = (WordContent) categoryItem.item.getContent();
    boolean show_concise_definition = pref.getBoolean("setting_is_show_concise_definition", true);
    // The UK pronunciation needs both the setting_is_support_eng setting and non-empty voice_eng.
    // The US line needs only non-empty voice_usa.
    boolean enable_eng = pref.getBoolean("setting_is_support_eng", false) && !TextUtils.isEmpty(content.voice_eng);
    boolean enable_usa = !TextUtils.isEmpty(content.voice_usa);
    boolean enable_grammer = show_concise_definition && !TextUtils.isEmpty(content.grammer);
    holder.moreButtonText.setText(show_concise_definition ? R.string.more_button_text : R.string.show_concise_definition);
    if (show_concise_definition) {
      holder.conciseContainer.setVisibility(View.VISIBLE);
    } else {
      holder.conciseContainer.setVisibility(View.GONE);
    }
    holder.contentText.setVisibility(View.GONE);
    holder.wordText.setText(content.word);
    holder.displayText.setText(content.display);
    // hide by default
    holder.displayText.setVisibility(View.GONE);
    if (enable_usa) {
      holder.voiceUsaContainer.setVisibility(View.VISIBLE);
    } else {
      holder.voiceUsaContainer.setVisibility(View.GONE);
    }
    if (enable_usa) {
      // When both lines show, the US text uses voice_usa_format to tell it apart from the UK line.
      // Alone it uses the plain voice_format.
      int string_resid = enable_eng ? R.string.voice_usa_format : R.string.voice_format;
      holder.voiceUsaText.setText(String.format(getString(string_resid), content.voice_usa == null ? "" : content.voice_usa));
    }
    if (enable_eng) {
      holder.voiceEngContainer.setVisibility(View.VISIBLE);
    } else {
      holder.voiceEngContainer.setVisibility(View.GONE);
    }
    if (enable_eng) {
      holder.voiceEngText.setText(String.format(getString(R.string.voice_eng_format), content.voice_eng == null ? "" : content.voice_eng));
    }
    if (enable_grammer) {
      holder.grammerContainer.setVisibility(View.VISIBLE);
    } else {
      holder.grammerContainer.setVisibility(View.GONE);
    }
    holder.grammerText.setText(content.conciseGrammer());
    holder.conciseText.setText(content.conciseForDisplay());
    String example = content.examples(PrefValueUtil.getPrefValue(getActivity(), pref, "setting_word_example_count", R.string.setting_word_example_count_value), false);
    boolean has_example = !TextUtils.isEmpty(example);
    if (has_example) {
      holder.exampleContainer.setVisibility(View.VISIBLE);
    } else {
      holder.exampleContainer.setVisibility(View.GONE);
    }
    if (has_example) {
      drawExample(example);
      // Lowers the bottom bar's opacity only when examples are drawn.
      holder.bottomActionContainer.setAlpha(ALPHA_VALUE);
    }
  }

  /**
   * Chooses the accent from setting_voice_type: "usa" means US and "eng" means UK. Any other value
   * opens the accent chooser, whose pick goes to speakWordFromDialog. Used by the example headset
   * buttons in drawExample.
   */
  private void speakWordVoiceOption(SharedPreferences pref, String word, View v) {
    String option = pref.getString("setting_voice_type", getString(R.string.setting_voice_type_value));
    boolean use_web_tts = pref.getBoolean("setting_default_web_tts", true);
    switch (option){
      case "usa":
        if (use_web_tts) {
          speakWebTTS(YoudaoVoiceUrlType2.buildUrl(word));
        } else {
          EventBusProvider.getBus().post(new TtsEvent(word, TtsEvent.Accent.US));
        }
      break;
      case "eng":
        if (use_web_tts) {
          speakWebTTS(YoudaoVoiceUrlType1.buildUrl(word));
        } else {
          EventBusProvider.getBus().post(new TtsEvent(word, TtsEvent.Accent.UK));
        }
      break;
      default:
        ActionListDialogFragment dialog = ActionListDialogFragment
                .newInstance(R.drawable.ic_headset_black_48dp, getString(R.string.dialog_title_select_accent),
                        getResources().getStringArray(R.array.dialog_items_sound_array), BaseDialogFragment.ButtonType.BUTTON0);
        dialog.setOnClickTitleListener((selection) -> speakWordFromDialog(use_web_tts, word, selection));
        dialog.show(getFragmentManager());
    }
  }

  /**
   * Empty hook called last by onDoneClick. Being package-private and non-final, it can be
   * overridden by subclasses in this package.
   */
  void trackCurrentCategory() {
  }

  /**
   * Used by onSettingButtonClick, so a subclass can open a different settings screen.
   */
  protected Class<?> getSettingActivityClass() {
    return SettingActivity.class;
  }

  /**
   * Synchronized with releaseMeidaPlayer on the fragment's lock, so a playback thread and
   * onDestroy don't handle the field at the same moment. Every call returns a new player.
   */
  public synchronized MediaPlayer getMediaPlayer() {
    if (mediaPlayer != null) {
      releaseMeidaPlayer();
    }
    mediaPlayer = new MediaPlayer();
    return mediaPlayer;
  }

  /**
   * Reads the preference on every call. Only the exact value "random" counts, and a missing value
   * defaults to "planned".
   */
  public boolean isRandomMode() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    return pref.getString("setting_onscreen_show_order", "planned").equals("random");
  }

  @Override
  public void onStart() {
    super.onStart();
    // In random mode every start jumps to a new random item. Otherwise the stored current item is
    // shown again.
    Observable<CategoryItem> evt = isRandomMode() ? doRandom : doCurrent;
    evt.subscribe();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reapplies the display settings on every resume, so changes made in another screen take
    // effect without recreating the fragment.
    applyUiConfig();
  }

  @Override
  public void onDestroy() {
    // Stops the clock thread and frees the player before the fragment is torn down.
    stopClockTimer();
    releaseMeidaPlayer();
    super.onDestroy();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passes false for attachToRoot, leaving the container to add the returned view.
    return inflater.inflate(R.layout.fragment_word_content, container, false);
  }

  /**
   * Builds the holder and listeners through init, then loads bookmark_array. Both steps need the
   * view returned by onCreateView.
   */
  protected void initView() {
    init();
    setBookMark();
  }

  /**
   * Sets the field to null even when no player was held, so calling it twice only clears an
   * already-null field.
   */
  synchronized void releaseMeidaPlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaPlayer = null;
  }

  /**
   * Detaches the database helper from the navigator and drops the reference, so the next getDb
   * call builds a new EngKrWordDb.
   */
  public void closeWordDb() {
    CategoryItemNavigator wordDb = this.wordDb;
    if (wordDb != null) {
      wordDb.setDatabaseHelper(null);
      this.wordDb = null;
    }
  }

  /**
   * Reloads the static bookmark_array from the favorites folder, sorted by "word" or "position"
   * according to setting_is_word_position_abc. Exceptions are not caught here and reach the
   * caller, after finally has closed the database instance.
   */
  public void setBookMark() {
    BookmarkDatabase bookmarkDb = BookmarkDatabase.getInstance(getActivity());
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

    try {
      Integer parent_id = bookmarkDb.getFavoriteFolderId();
      boolean is_alphabet_setting = pref.getBoolean("setting_is_word_position_abc", false);
      bookmark_array = bookmarkDb.getItemsInFolder(parent_id, is_alphabet_setting?"word":"position");
    } finally {
      BookmarkDatabase.closeInstance();
    }
  }

  public Timer getClockTimer() {
    return clockTimer;
  }

  public void setClockTimer(Timer clockTimer) {
    this.clockTimer = clockTimer;
  }

  /**
   * setting_is_word_position_abc is read only when the database is created, so a later change
   * takes effect only after closeWordDb. The current bookmark_array is pushed on every call.
   */
  public EngKrWordDb getDb() {
    if (wordDb == null) {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
      boolean is_alphabet_setting = pref.getBoolean("setting_is_word_position_abc", false);
      wordDb = new EngKrWordDb(getActivity(), is_alphabet_setting, bookmark_array);
    }
    wordDb.setBookmarkArray(bookmark_array);
    return wordDb;
  }

  @NonNull
  Item getItem() {
    return getDb().getCurrentItem().item;
  }

  /**
   * Refreshes bookmark_array before opening the category dialog, so the database passed to it
   * carries the latest bookmarks.
   */
  void onClickCategoryButton(View view) {
    setBookMark();
    final CategoryDialogFragment dialog = CategoryDialogFragment.newInstance(getDb());
    dialog.setOnClickOk(v -> onCategorySelected(dialog, v));
    dialog.show(getFragmentManager());
  }

  void onClickWordlistButton(View view) {
    final WordListDialogFragment dialog = WordListDialogFragment.newInstance(getDb());
    // A pick passes the category id, item id and word on to onWordSelected, together with this
    // dialog so it can be dismissed there.
    dialog.setOnClickWord((category_id, item_id, word) -> onWordSelected(dialog, category_id, item_id, word));
    dialog.show(getFragmentManager());
  }

  void bindActionbarEvents() {
    getView().findViewById(R.id.setting_button).setOnClickListener((v) ->
        onSettingButtonClick(v));
    getView().findViewById(R.id.category_button).setOnClickListener(this::onClickCategoryButton);
    getView().findViewById(R.id.wd_wordlist_button).setOnClickListener(this::onClickWordlistButton);
  }

  /**
   * The very first press ever only records the click and shows the share recommendation. After
   * that, TOEIC items reveal the answer and every other type goes through the word expansion,
   * followed by a scroll to the container 300 ms later.
   */
  void onClickMoreButton(View v) {
    if (!PreferenceStore.isMoreButtonClicked(getActivity())) {
      PreferenceStore.setMoreButtonClicked(getActivity());
      showMoreButtonShareing();
      return;
    }
    Item item = getItem();
    holder.moreButton.setVisibility(View.GONE);
    holder.collapseButton.setVisibility(View.VISIBLE);
    holder.bottomActionContainer.setAlpha(ALPHA_VALUE);
    switch (item.itemType()) {
      case TOEIC:
        expandForToeicItem(item);
        holder.scrollView.scrollToViewDelayed(holder.toeicItemContainer, 300L);
        break;
      default:
        expandForWordItem(item);
        holder.scrollView.scrollToViewDelayed(holder.wordItemContainer, 300L);
        break;
    }
  }

  void onClickVoiceButton(View view) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Assumes the current content is a WordContent. This cast is outside the try block below, so
    // its failure is not caught here.
    String word = ((WordContent)getItem().getContent()).word;
    boolean use_web_tts = pref.getBoolean("setting_default_web_tts", true);

    // Same accent rules as speakWordVoiceOption, but a pick in the chooser goes to speakWord.
    String option = pref.getString("setting_voice_type", getString(R.string.setting_voice_type_value));

    try {
      switch (option){
        case "usa":
          if (use_web_tts) {
            speakWebTTS(YoudaoVoiceUrlType2.buildUrl(word));
          } else {
            EventBusProvider.getBus().post(new TtsEvent(word, TtsEvent.Accent.US));
          }
          break;
        case "eng":
          if (use_web_tts) {
            speakWebTTS(YoudaoVoiceUrlType1.buildUrl(word));
          } else {
            EventBusProvider.getBus().post(new TtsEvent(word, TtsEvent.Accent.UK));
          }
          break;
        default:
          ActionListDialogFragment dialog = ActionListDialogFragment
              .newInstance(R.drawable.ic_headset_black_48dp, getString(R.string.dialog_title_select_accent),
                  getResources().getStringArray(R.array.dialog_items_sound_array), BaseDialogFragment.ButtonType.BUTTON0);
          dialog.setOnClickTitleListener((selection) -> speakWord(use_web_tts, word, selection));
          dialog.show(getFragmentManager());

      }

    } catch (Exception err) {
      AppLog.logError(err.getLocalizedMessage());
    }
  }

  void onClickBookmarkButton(View view) {
    // The item order of this array sets the positions that onBookmarkMenuSelected decodes.
    String[] items = getResources().getStringArray(R.array.dialog_items_bookmark_menu_array);
    ActionListDialogFragment dialog = ActionListDialogFragment
        .newInstance(R.drawable.ic_favorite_black_48dp, getString(R.string.dialog_items_bookmark_menu_title), items, BaseDialogFragment.ButtonType.BUTTON0);
    dialog.setOnClickTitleListener((position) -> onBookmarkMenuSelected(position));
    dialog.show(getFragmentManager());
  }

  void bindContentEvents() {
    holder.moreButton.setOnClickListener(this::onClickMoreButton);
    holder.collapseButton.setOnClickListener((v) -> onCollapseClick(v));
    holder.voiceButton.setOnClickListener(this::onClickVoiceButton);
    holder.bookmarkButton.setOnClickListener(this::onClickBookmarkButton);
  }

  void bindNavigatorEvents() {
    holder.prevButton.setOnClickListener((v) -> onPrevClick(v));
    holder.nextButton.setOnClickListener((v) -> onNextClick(v));
    // The try catches the NullPointerException thrown when the layout has no done_button, logging
    // it instead of breaking init.
    try {
      getView().findViewById(R.id.done_button).setOnClickListener((v) -> onDoneClick(v));
    } catch (Exception err) {
      AppLog.logError("doOnError => " + err.getLocalizedMessage());
    }
  }

  /**
   * Retries _setDateTime after each failure. Failures 1 to 3 raise count to 3 and loop again; the
   * fourth failure makes count 4, which is greater than 3, so the date line is hidden and the loop
   * ends. An exception while hiding is ignored.
   */
  public void setDateTime() {
    int count = 0;
    while (true) {
      try {
        _setDateTime();
        break;
      } catch (Exception err) {
        err.printStackTrace();
        if (++count > 3) {
          try {
            holder.datetimeText.setVisibility(View.GONE);
          } catch (Exception err1) {
          }
          break;
        }
      }
    }
  }

  /**
   * The Timer thread fires first after 50 ms and then every 1000 ms. Each tick posts setDateTime
   * to the UI thread, because views may only be changed there.
   */
  protected void startClockTimer() {
    setClockTimer(new Timer());
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        WordFragment.this.getActivity().runOnUiThread(WordFragment.this::setDateTime);
      }
    };
    getClockTimer().schedule(timerTask, 50, 1000);
  }

  /**
   * cancel and purge stop the current Timer, but the field keeps its reference. A later start
   * replaces it with a new Timer.
   */
  protected void stopClockTimer() {
    if (getClockTimer() != null) {
      getClockTimer().cancel();
      getClockTimer().purge();
    }
  }

  /**
   * Builds a placeholder item without touching the database: a WordContent with empty word fields
   * and a concise text from ready_category_item_concise, inside a category titled
   * ready_category_item_title. Both the position and the item count are set to 777.
   */
  CategoryItem createReadyCategoryItem() {
    CategoryItem readyItem = new CategoryItem();
    readyItem.position_in_category = 777;
    Category category = new Category();
    category.title = getString(R.string.ready_category_item_title);
    category.item_count = 777;
    Item item = new Item();
    WordContent wordContent = new WordContent();
    wordContent.display = "";
    wordContent.word = "";
    wordContent.concise = getString(R.string.ready_category_item_concise);
    wordContent.content = "";
    wordContent.grammer = "";
    item.setContent(wordContent);
    readyItem.category = category;
    readyItem.item = item;
    return readyItem;
  }

  public void _setDateTime() {
    long now = System.currentTimeMillis();
    // Formats the current time with the weekday abbreviated, plus the date and time, following the
    // device locale.
    CharSequence formattedTime = DateUtils.formatDateTime(getActivity(), now,
        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY);
    holder.datetimeText.setVisibility(View.VISIBLE);
    holder.datetimeText.setText(formattedTime);
  }


  void speakWebTTS(String text) {
    // Starts a new thread for every request. Overlap between clips is limited only by
    // getMediaPlayer releasing the previous player.
    new Thread(() -> playWebTts(text)).start();
  }

  void showAlertDialog(@StringRes int titleResId) {
    // Its OK button has an empty handler, so pressing it only dismisses the dialog.
    AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setIcon(R.drawable.ic_blank_glass)
            .setTitle(titleResId)
            .setPositiveButton(android.R.string.ok, (dlgInt, i) -> {
            }).create();
    dialog.show();
  }

  /** create a observable */
  Observable<CategoryItem> createChangeObservable(Observable.OnSubscribe<CategoryItem> producer, Action1<Throwable> onError) {
    // Builds the shared load-and-render chain behind doCurrent, doPrev, doNext and doRandom: the
    // producer runs on the scheduler from Schedulers.io(), then each emitted item is rendered by
    // updateContent and persisted by resetDbPositionForItem, in that order, and any error goes to
    // onError instead of the view.
    return FragmentObservable.bindFragment(this, Observable.create(producer))
        .subscribeOn(Schedulers.io())
        .doOnNext((item) -> updateContent(item))
        .doOnNext((item) -> resetDbPositionForItem(item))
        .doOnError(onError)
        .onErrorResumeNext(Observable.empty());
  }

  /**
   * Each field initializer calls getView().findViewById when the holder is constructed, so it must
   * be created only once the fragment view exists. An id missing from the layout leaves its field
   * null, and a view of another type throws ClassCastException here.
   */
  public class ViewHolder {
    TextView categoryText = (TextView) getView().findViewById(R.id.category_text);
    TextView progressText = (TextView) getView().findViewById(R.id.progress_text);
    TextView datetimeText = (TextView) getView().findViewById(R.id.datetime);
    LinearLayout wordItemContainer = (LinearLayout) getView().findViewById(R.id.wd_word_item_container);

    TextView wordText = (TextView) getView().findViewById(R.id.wd_word_text);
    TextView displayText = (TextView) getView().findViewById(R.id.wd_display_text);
    LinearLayout voiceUsaContainer = (LinearLayout) getView().findViewById(R.id.wd_voice_usa_container);
    TextView voiceUsaText = (TextView) getView().findViewById(R.id.wd_voice_usa_text);
    LinearLayout voiceEngContainer = (LinearLayout) getView().findViewById(R.id.wd_voice_eng_container);
    TextView voiceEngText = (TextView) getView().findViewById(R.id.wd_voice_eng_text);
    TextView grammerText = (TextView) getView().findViewById(R.id.wd_grammer_text);
    LinearLayout grammerContainer = (LinearLayout) getView().findViewById(R.id.wd_grammer_container);
    LinearLayout conciseContainer = (LinearLayout) getView().findViewById(R.id.wd_concise_container);
    TextView conciseText = (TextView) getView().findViewById(R.id.wd_concise_text);
    LinearLayout exampleContainer = (LinearLayout) getView().findViewById(R.id.wd_example_container);
    TextView exampleText = (TextView) getView().findViewById(R.id.wd_example_text);
    LinearLayout exampleGuideContainer = (LinearLayout) getView().findViewById(R.id.wd_example_guide_container);
    LinearLayout exampleGuideButton = (LinearLayout) getView().findViewById(R.id.wd_example_guide_button);
    LinearLayout toeicItemContainer = (LinearLayout) getView().findViewById(R.id.wd_toeic_item_container);
    TextView questionText = (TextView) getView().findViewById(R.id.wd_question_text);
    TextView explanationText = (TextView) getView().findViewById(R.id.wd_explanation_text);
    LinearLayout explanationContainer = (LinearLayout) getView().findViewById(R.id.wd_explanation_container);

    TextView choiceText = (TextView) getView().findViewById(R.id.wd_choice_text);
    RelativeLayout talkItemContainer = (RelativeLayout) getView().findViewById(R.id.wd_talk_item_container);

    LinearLayout talkExampleContainer = (LinearLayout) getView().findViewById(R.id.wd_talk_example_container);
    TextView talkExampleText = (TextView) getView().findViewById(R.id.wd_talk_example_text);

    LinearLayout talkExplanationContainer = (LinearLayout) getView().findViewById(R.id.wd_talk_explanation_container);
    TextView talkExplanationText = (TextView) getView().findViewById(R.id.wd_talk_explanation_text);

    LinearLayout talkWordsContainer = (LinearLayout) getView().findViewById(R.id.wd_talk_words_container);
    TextView talkWordsText = (TextView) getView().findViewById(R.id.wd_talk_words_text);

    LinearLayout voiceTtsButton = (LinearLayout) getView().findViewById(R.id.wd_voice_tts_button);
    LinearLayout bottomActionContainer = (LinearLayout) getView().findViewById(R.id.wd_bottom_action_container);
    LinearLayout voiceButton = (LinearLayout) getView().findViewById(R.id.voice_button);
    LinearLayout bookmarkButton = (LinearLayout) getView().findViewById(R.id.bookmark_button);
    LinearLayout moreButton = (LinearLayout) getView().findViewById(R.id.wd_more_button);
    TextView moreButtonText = (TextView) getView().findViewById(R.id.wd_more_button_text);
    LinearLayout collapseButton = (LinearLayout) getView().findViewById(R.id.wd_collapse_button);
    TextView contentText = (TextView) getView().findViewById(R.id.wd_content_text);
    /**
     * A DeepScrollView rather than a plain ScrollView, because onClickMoreButton uses its
     * scrollToViewDelayed method.
     */
    DeepScrollView scrollView = (DeepScrollView) getView().findViewById(R.id.wd_scroll);
    LinearLayout prevButton = (LinearLayout) getView().findViewById(R.id.prev_button);
    TextView prevButtonText = (TextView) getView().findViewById(R.id.prev_button_text);
    LinearLayout nextButton = (LinearLayout) getView().findViewById(R.id.next_button);
    TextView nextButtonText = (TextView) getView().findViewById(R.id.next_button_text);

  }

}
