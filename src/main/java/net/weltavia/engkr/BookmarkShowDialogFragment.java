/*
 * Shows one bookmarked word at a time in a dialog whose window is stretched to its parent, paging
 * through a JsonListAdapter with previous and next buttons. Each page is loaded by an Observable
 * that resolves the list entry to an EngKrWordDb item on an io scheduler thread, writes it into
 * the ViewHolder's views, and sends failures to a log or an alert. The position advances only when
 * a loaded item has a non-empty key. The database is opened lazily, closed in onStop and reopened
 * when onStart reloads the current item, and the voice button posts a TTS event with an accent
 * from preferences or a chooser.
 */
package net.weltavia.engkr;

import alib.word.dialog.ActionListDialogFragment;
import alib.word.dialog.BaseDialogFragment;
import alib.word.event.EventBusProvider;
import alib.word.event.TtsEvent;
import alib.word.model.Item;
import alib.word.model.content.WordContent;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import rx.Observable;
import rx.Subscriber;
import alib.word.util.FragmentObservable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import lib.page.core.adapter.JsonListAdapter;
import lib.page.core.util.TintUtils;
import lib.page.core.log.AppLog;

public class BookmarkShowDialogFragment extends BaseDialogFragment {
    private int currentPos; // 로딩 완료된 페이지 위치
    private JsonListAdapter adapter;
    private ViewHolder holder;
    private EngKrWordDb wordDb;

    // adapter and currentPos
    public static BookmarkShowDialogFragment newInstance(@NonNull JsonListAdapter adapter, int currentPos) {
        // The adapter and position are kept in fields rather than in fragment arguments, so a
        // recreated instance has neither, which onCreate handles by dismissing.
        BookmarkShowDialogFragment instance = new BookmarkShowDialogFragment();
        instance.adapter = adapter;
        instance.currentPos = currentPos;
        return instance;
    }

    /**
     * Opened on the first load after creation or after closeWordDb, reading the
     * alphabetical-position preference at that moment; synchronized so opening and closing do not
     * interleave with the synchronized loaders.
     */
    public synchronized EngKrWordDb getDb() {
        if (wordDb == null) {
            boolean isWordPositionAbc = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
                    "setting_is_word_position_abc", false);
            wordDb = new EngKrWordDb(getActivity(), isWordPositionAbc, WordFragment.bookmark_array);
        }
        return wordDb;
    }

    public synchronized void closeWordDb() {
        if (wordDb != null) {
            // Clears the selection state before dropping the instance, so the next getDb call
            // builds a fresh one.
            wordDb.resetSelection();
            wordDb = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system recreated has no adapter to page through, so it closes.
        if (adapter == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be dropped before the layout is inflated into the dialog
        // window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.dialog_bookmark_show, container);
    }

    // 아이템 고유 키값인 word를 가져와서, DB에서 아이템 찾아서 리턴.
    private synchronized Item getItem() {
        // Looks up by the entry's "word" string, unlike getItem(int), which uses the numeric "id";
        // used by the voice button.
        String word = adapter.getItem(currentPos).optString("word");
        return getDb().findItemByKey(word);
    }

    // 목록 항목의 id를 가져와서, DB에서 아이템 찾아서 리턴.
    private Item getItem(int position) {
        int item_id = adapter.getItem(position).optInt("id");
        // Resolves the list entry's id to its category item and returns the item it wraps.
        return getDb().findCategoryItemByItemId(item_id, false).item;
    }

    Item getItemAndSetCurrent(int position) {
        Item item = getItem(position);
        // The position is committed only for an item with a non-empty key: from position 4, a next
        // load of 5 with an empty key still updates the views, but currentPos stays 4, so the
        // progress label shows 5.
        if(!TextUtils.isEmpty(item.key))
            currentPos = position;
        return item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The holder must exist before onStart subscribes doCurrent, because every loaded item is
        // written into its views.
        holder = new ViewHolder(getView());
        bindNavigatorEvents();
        holder.voiceButton.setOnClickListener(this::onClickVoiceButton);
        applyUiConfig();
    }

    /**
     * The three loaders are built at construction, and each subscribe() runs a fresh load; a
     * failure on the current item is only logged, while a failure on previous or next shows the
     * first-item or last-item notice.
     */
    Observable<Item> doCurrent = createCategoryItemObservable(e-> loadCurrent(e), e -> AppLog.logException(e));
    private synchronized void loadCurrent( Subscriber<? super Item> e ) {
        e.onNext(getItemAndSetCurrent(currentPos));
    }

    Observable<Item> doPrev = createCategoryItemObservable(e-> loadPrevious(e), e->showFirstError(e));
    private synchronized void loadPrevious(Subscriber<? super Item> e ) {
        e.onNext(getItemAndSetCurrent(currentPos-1));
    }

    Observable<Item> doNext = createCategoryItemObservable(e-> loadNext(e), e->showLastError(e));
    private synchronized void loadNext(Subscriber<? super Item> e) {
        e.onNext(getItemAndSetCurrent(currentPos+1));
    }

    /**
     * 아이템을 로딩하는 Observable을 생성.
     * 로딩 성공시 UI를 업데이트 하고, 실패시 errorAction을 수행한다.
     * @param callback 아이템을 로딩해서 전달하는 콜백
     * @param errorAction 로딩 실패시 수행할 동작
     */
    Observable<Item> createCategoryItemObservable(Observable.OnSubscribe<Item> callback, Action1<Throwable> errorAction) {
        // The item is produced inside subscribe on an io scheduler thread. onErrorResumeNext
        // swallows the error after errorAction has run, so the bare subscribe() calls receive no
        // error and do not throw for lack of an error handler.
        return FragmentObservable.bindFragment(this, Observable.create(callback))
                // io 스레드로 순환하고, 로딩 .
                .subscribeOn(Schedulers.io())
                .doOnNext(item -> {
                    updateContent(item);
                })
                .doOnError( errorAction )
                .onErrorResumeNext(Observable.empty());
    }

    private void updateContent(@NonNull Item item ) {

        WordContent wordContent = (WordContent) item.getContent();

        boolean hasEngVoice = !TextUtils.isEmpty(wordContent.voice_eng);
        boolean hasUsaVoice = !TextUtils.isEmpty(wordContent.voice_usa);
        boolean hasGrammar = !TextUtils.isEmpty(wordContent.grammer);
        boolean hasDisplay = !TextUtils.isEmpty(wordContent.display);

        // Each new item starts scrolled to the top, and a section whose text is null or empty is
        // hidden so no blank row remains.
        holder.scroll.scrollTo(0, 0);
        holder.conciseContainer.setVisibility(View.VISIBLE);
        if (hasDisplay) {
            holder.displayText.setVisibility(View.VISIBLE);
        } else {
            holder.displayText.setVisibility(View.GONE);
        }
        if (hasUsaVoice) {
            holder.usaContainer.setVisibility(View.VISIBLE);
        } else {
            holder.usaContainer.setVisibility(View.GONE);
        }
        if (hasEngVoice) {
            holder.engContainer.setVisibility(View.VISIBLE);
        } else {
            holder.engContainer.setVisibility(View.GONE);
        }
        if (hasGrammar) {
            holder.grammarContainer.setVisibility(View.VISIBLE);
        } else {
            holder.grammarContainer.setVisibility(View.GONE);
        }

        // title
        holder.progressText.setText(String.format(getString(R.string.progress_format), currentPos+1, adapter.getCount()  ));

        holder.wordText.setText(wordContent.word);
        holder.displayText.setText(wordContent.display);
        if (hasUsaVoice) {
            // When both accents are present the US line takes the US-specific label; alone it
            // takes the generic voice label.
            final int voice_format = hasEngVoice ? R.string.voice_usa_format : R.string.voice_format;
            holder.usaText.setText(String.format(getString(voice_format),
                    wordContent.voice_usa == null ? "" : wordContent.voice_usa ));
        }
        if (hasEngVoice) {
            holder.engText.setText(String.format(getString(R.string.voice_eng_format), wordContent.voice_eng == null ? "" : wordContent.voice_eng ));
        }

        holder.grammarText.setText(wordContent.conciseGrammer());
        holder.conciseText.setText(wordContent.conciseForDisplay());
        holder.contentText.setText(wordContent.content);
    }

    // 첫번째 아이템인 경우 에러 알림
    private void showFirstError(Throwable throwable) {
        showAlertDialog(R.string.dialog_title_info_first);
    }

    // 마지막 아이템인 경우 에러 알림
    private void showLastError(Throwable throwable) {
        showAlertDialog(R.string.dialog_title_info_last);
    }

    /**
     * Shows only a title and an OK button whose handler does nothing beyond closing the alert.
     */
    void showAlertDialog(@StringRes int messageId) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_blank_glass)
                .setTitle(messageId).setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                }).create();
        dialog.show();
    }

    // 이전/다음/닫기 버튼 이벤트 연결
    void bindNavigatorEvents() {
        holder.prevButton.setOnClickListener(v -> onPrevClick(v));
        holder.nextButton.setOnClickListener(v -> onNextClick(v));
        holder.closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the dialog reloads the current item and reopens the
        // database that onStop closed.
        doCurrent.subscribe();
    }

    void onClickVoiceButton(View v) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                getActivity());

        // The lookup runs synchronously on the click thread through getItem(), which resolves the
        // item by its word key.
        WordContent wordContent = (WordContent) getItem().getContent();
        String word = wordContent.word;
        // When the preference is unset, the default comes from a string resource.
        final String voiceType = pref.getString("setting_voice_type", getString(R.string.setting_voice_type_value));

        // if no eng, usa specified.
        switch (voiceType) {
            // An explicit accent choice posts the TTS event at once, and any other value asks each
            // time.
            case "eng":
                EventBusProvider.getBus().post(new TtsEvent(word, TtsEvent.Accent.UK));
                break;
            case "usa":
                EventBusProvider.getBus().post(new TtsEvent(word, TtsEvent.Accent.US));
                break;
            default: // 지정안함(매번질문) 선택
                ActionListDialogFragment dialog = ActionListDialogFragment.newInstance(R.drawable.ic_headset_black_48dp,
                        getString(R.string.dialog_title_select_accent),
                        getResources().getStringArray(R.array.dialog_items_sound_array),
                        ButtonType.BUTTON0);
                dialog.setOnClickTitleListener(which -> {
                    // Choice 0 maps to US and every other choice to UK.
                    TtsEvent.Accent accent = (which == 0) ? TtsEvent.Accent.US : TtsEvent.Accent.UK;
                    EventBusProvider.getBus().post(new TtsEvent(word, accent));
                });
                dialog.show(getFragmentManager());
                break;
        }
    }

    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
    }
    private void onNextClick(View view) {
        doNext.subscribe();
    }
    private void onPrevClick(View view) {
        doPrev.subscribe();
    }

    private void applyUiConfig() {
        // Tints the three icon images with the theme's light button text color.
        for (Integer iconId : new Integer[]{ R.id.voice_button_image, R.id.prev_button_image, R.id.next_button_image}) {
            ImageView imageView = (ImageView)getView().findViewById(iconId);
            TintUtils.tintWithThemeAttr(getActivity(), R.attr.ref_light_button_text_default_color, imageView);
        }
    }

    public class ViewHolder {
        TextView progressText;

        LinearLayout voiceButton;
        TextView wordText;

        TextView displayText;
        LinearLayout usaContainer;
        TextView usaText;
        LinearLayout engContainer;
        TextView engText;
        LinearLayout grammarContainer;
        TextView grammarText;
        LinearLayout conciseContainer;
        TextView conciseText;
        TextView contentText;
        ScrollView scroll;

        TextView closeButton;
        LinearLayout nextButton;
        LinearLayout prevButton;

        /**
         * Looks up every view once, so updateContent can write to them without repeated searches.
         */
        public ViewHolder(View rootView)
        {
            progressText = (TextView) rootView.findViewById(R.id.progress_text);

            voiceButton = (LinearLayout) rootView.findViewById(R.id.voice_button);
            wordText = (TextView) rootView.findViewById(R.id.wd_word_text);

            displayText = (TextView) rootView.findViewById(R.id.wd_display_text);
            usaContainer = (LinearLayout) rootView.findViewById(R.id.wd_voice_usa_container);
            usaText = (TextView) rootView.findViewById(R.id.wd_voice_usa_text);
            engContainer = (LinearLayout) rootView.findViewById(R.id.wd_voice_eng_container);
            engText = (TextView) rootView.findViewById(R.id.wd_voice_eng_text);
            grammarContainer = (LinearLayout) rootView.findViewById(R.id.wd_grammer_container);
            grammarText = (TextView) rootView.findViewById(R.id.wd_grammer_text);
            conciseContainer = (LinearLayout) rootView.findViewById(R.id.wd_concise_container);
            conciseText = (TextView) rootView.findViewById(R.id.wd_concise_text);
            contentText = (TextView) rootView.findViewById(R.id.wd_content_text);
            scroll = (ScrollView) rootView.findViewById(R.id.wd_scroll);

            closeButton = (TextView) rootView.findViewById(R.id.close_button);
            nextButton = (LinearLayout) rootView.findViewById(R.id.next_button);
            prevButton = (LinearLayout) rootView.findViewById(R.id.prev_button);
        }
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to match its parent in both directions each time the dialog
        // resumes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Releases the database while the dialog is not visible; the next load through getDb
        // builds a new one.
        closeWordDb();
        super.onStop();
    }
}
