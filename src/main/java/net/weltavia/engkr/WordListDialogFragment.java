/*
 * Shows the words from an EngKrWordDb cursor in a dialog list, with category headers and a mark on
 * the word currently being read. newInstance supplies the database, and onActivityCreated attaches
 * an adapter with no cursor yet. On each resume the cursor and the current position are queried on
 * the io scheduler, then applyWordList sets the title count, hands the cursor to the adapter and
 * scrolls near the current word. Clicking a row passes its category id, item id and word to the
 * registered OnWordClickListener. On pause the cursor is detached, closed, and the dialog
 * dismissed.
 */
package net.weltavia.engkr;

import alib.word.util.FragmentObservable;
import rx.schedulers.Schedulers;
import rx.util.async.Async;
import alib.word.db.CategoryItemNavigator;
import alib.word.dialog.BaseDialogFragment;
import alib.word.util.Base64Codec;
import alib.word.model.Category;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lib.page.core.log.AppLog;

public class WordListDialogFragment extends BaseDialogFragment {

    private ListView listView;
    private Cursor cursor;
    /**
     * Category id of the row bound most recently, starting at -1. bindView compares it with each
     * row's category to decide whether to show a header.
     */
    private int preCategory = -1;
    /**
     * Set only through newInstance. queryWordList, getOrder and bindView all read it.
     */
    private EngKrWordDb wordDb;
    private WordCursorAdapter adapter;

    public WordListDialogFragment() {
    }

    public interface OnWordClickListener {
        void onWordClicked(int categoryId, int itemId, String wordContent);
    }

    private OnWordClickListener onClickWord;

    public void setOnClickWord(OnWordClickListener onClickWord) {
        this.onClickWord = onClickWord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The frame with one button provides the content container into which the list layout is
        // inflated.
        View dialog = createDialogFrame(inflater, container, BaseDialogFragment.ButtonType.BUTTON1);
        ViewGroup contentView = (ViewGroup) dialog.findViewById(android.R.id.content);

        inflater.inflate(R.layout.dialog_list_content, contentView, true);

        listView = (ListView) contentView.findViewById(android.R.id.list);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.dialog_title_wordlist_loading);
        setIcon(R.drawable.ic_dehaze_black_48dp);

        // The adapter starts with no cursor; the query started in onResume supplies one.
        adapter = new WordCursorAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setFastScrollEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // queryWordList runs on the io scheduler. The observable is tied to this fragment by
        // FragmentObservable before its result reaches applyWordList.
        FragmentObservable.bindFragment(this,
                Async.start(this::queryWordList, Schedulers.io()
                )).subscribe((Pair result) -> {
            applyWordList(result);
        });

    }

    private void applyWordList(Pair result) {
        // The title shows the row count; a cursor of 120 rows fills the format with 120. setCursor
        // closes any cursor held before and keeps this one.
        setTitle(getString(R.string.dialog_title_wordlist_format, ((Cursor) result.first).getCount()));
        setCursor((Cursor) result.first);
        adapter.swapCursor((Cursor) result.first);
        listView.postDelayed(() -> {
            scrollToSelection(result);
        }, 200);
    }

    private void scrollToSelection(Pair result) {
        // Selects the row just before the current position. For example, position 5 selects row 4,
        // and position 0 is clamped to row 0 instead of -1.
        int preOffset = Math.max(((Integer) result.second) - 1, 0);
        listView.setSelection(preOffset);
    }

    final long ANIMATION_THRESHOLD_1 = 200;
    final long ANIMATION_THRESHOLD_2 = 200;

    private Cursor clearCursor() {
        setCursor(null);
        return null;
    }

    private Pair queryWordList() {
        // first is the word cursor and second the current position as an Integer. applyWordList
        // and scrollToSelection cast them back.
        return new Pair<>(wordDb.getCursor(), wordDb.getCurrentPosition());
    }

    public static WordListDialogFragment newInstance(EngKrWordDb wordDb) {
        WordListDialogFragment dialog = new WordListDialogFragment();
        dialog.wordDb = wordDb;
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Takes the cursor from the adapter and closes it on the main thread, then dismisses.
        // Reopening the list needs a new instance.
        adapter.swapCursor(null);
        clearCursor();
        dismissAllowingStateLoss();
    }

    CategoryItemNavigator.SortMode getOrder() {
        // PLANNED order makes bindView count progress by position in the category; any other mode
        // uses the alphabetical position in the category.
        return wordDb.getSortMode();
    }

    class WordCursorAdapter extends CursorAdapter
            implements AdapterView.OnItemClickListener
    {

        private LayoutInflater inflater;

        public WordCursorAdapter(Context context, Cursor c) {
            // The flag makes CursorAdapter observe the cursor for content changes.
            super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.dialog_wordlist_item, parent, false);
            // The holder is stored as a tag so that bindView and onItemClick reuse the looked-up
            // child views.
            view.setTag(R.id.holder, new ItemHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ItemHolder holder = (ItemHolder) view.getTag(R.id.holder);

            // These are fixed column positions, so the cursor from wordDb must return its columns
            // in exactly this order.
            final int NO = 0;
            final int CATEGORY_ITEM_ID = 1;
            final int CATEGORY_ID = 2;
            final int ITEM_ID = 3;
            final int RANK = 4;
            final int POSITION_IN_CATEGORY = 5;
            final int POSITION_ABC = 6;
            final int POSITION_ABC_IN_CATEGORY = 7;
            final int WORD = 8;
            final int DISPLAY = 9;


            int no = cursor.getInt(NO);
            int categoryItemId = cursor.getInt(CATEGORY_ITEM_ID);

            int category_id = cursor.getInt(CATEGORY_ID);
            int itemId = cursor.getInt(ITEM_ID);
            int rank = cursor.getInt(RANK);
            int positionInCategory = cursor.getInt(POSITION_IN_CATEGORY);
            int positionAbc = cursor.getInt(POSITION_ABC);
            int positionAbcInCategory = cursor.getInt(POSITION_ABC_IN_CATEGORY);

            String word = cursor.getString(WORD);
            String display = cursor.getString(DISPLAY);

            holder.categoryId = category_id;
            holder.itemId = itemId;

            int progress = getOrder() == CategoryItemNavigator.SortMode.PLANNED ? positionInCategory : positionAbcInCategory;
            int category_show = 0;

            // A header is shown at progress 1, 11, 21 and so on. It is also shown when the
            // category differs from the previous bound row, progress is not 1, and the category is
            // not the bookmark category. For example, progress 7 in a new non-bookmark category
            // shows a header, while progress 7 in the same category does not.
            if (progress % 10 == 1) {
                category_show = 1;
            }
            if( category_show == 0 && preCategory != category_id && progress != 1 && category_id != EngKrWordDb.bookmarkCategoryId ) {
                category_show = 1;
            }

            holder.categoryContainer.setVisibility(category_show != 0 ? View.VISIBLE : View.GONE);
            if (category_show != 0) {
                Category category = wordDb.findCategory(category_id);
                AppLog.logError(" category_id => " + category_id);
                AppLog.logError(" category => " + category.toJson().toString());

                // The total is the bookmark array length for the bookmark category and item_count
                // otherwise. For example, progress 11 of 50 gives "title (11 / 50)".
                String title = String.format("%s (%d / %d)", category.title,
                        progress, category_id == EngKrWordDb.bookmarkCategoryId ? WordFragment.bookmark_array.length() : category.item_count );
                holder.categoryView.setText(title);

            }

            // Only the row whose item id equals the database's current item shows the icon.
            // INVISIBLE keeps the icon's space, so row text stays aligned.
            boolean reading = wordDb.getCurrentItem().item_id == itemId;
            holder.readingIcon.setVisibility(reading == true ? View.VISIBLE : View.INVISIBLE);
            try {
                Base64Codec codec = new Base64Codec();
                // Words outside the bookmark category are Base64-decoded, while bookmark words are
                // used as stored. An empty word becomes "". A non-empty display text, decoded the
                // same way, replaces the word.
                if (!TextUtils.isEmpty(word)) {
                    if (category_id != EngKrWordDb.bookmarkCategoryId) {
                        word = new String(codec.decode(word));
                    }
                } else {
                    word = "";
                }
                if (!TextUtils.isEmpty(display)) {
                    if (category_id != EngKrWordDb.bookmarkCategoryId) {
                        display = new String(codec.decode(display));
                    }
                    word = display;
                }

                // Text matching the pattern is removed only from what is displayed. wordContent
                // keeps the unstripped text for the click callback. Any exception is only printed,
                // and preCategory and wordContent are then left unchanged.
                holder.wordView.setText(word.replaceAll("토익[①②③]-[0-9A-Z]+", ""));
                preCategory = category_id;

                holder.wordContent = word;
            } catch ( Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (onClickWord != null) {
                ItemHolder itemHolder = (ItemHolder) view.getTag(R.id.holder);
                // Nothing happens when no listener is set; otherwise the ids and word kept on the
                // row's holder are passed on.
                onClickWord.onWordClicked(itemHolder.categoryId, itemHolder.itemId, itemHolder.wordContent);
            }
        }
    }

    static class ItemHolder {
        LinearLayout categoryContainer;
        TextView categoryView;

        ImageView readingIcon;
        TextView wordView;
        public int categoryId;
        public int itemId;
        public String wordContent;

        ItemHolder(View view) {
            this.categoryContainer = (LinearLayout) view.findViewById(R.id.wordlist_item_category_container);
            this.categoryView = (TextView) view.findViewById(R.id.wordlist_item_category);

            this.readingIcon = (ImageView) view.findViewById(R.id.wordlist_item_reading);
            this.wordView = (TextView) view.findViewById(R.id.wordlist_item_word);
        }
    }

    /**
     * Closes the cursor held before replacing it, so passing null closes and forgets the current
     * one. The new cursor is returned unchanged.
     */
    public Cursor setCursor(Cursor cursor) {
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
        return cursor;
    }
}
