/*
 * Shows the words of one bookmark folder as a drag-sortable list, and lets the user reorder or
 * delete them in edit mode. onCreate resolves the folder id from the arguments. onActivityCreated
 * builds the adapter, the drag controller, and the drop and remove listeners. onResume reloads the
 * rows from BookmarkDatabase. The editing flag is the shared state: setEditing switches list
 * behaviour, the adapter reads the flag to disable row taps and show handles, and the host
 * activity reads it to choose its buttons. Deletions update the adapter at once and are written to
 * the database on an IO thread.
 */
package net.weltavia.engkr.common;

import alib.word.event.ListEmptyEvent;
import alib.word.event.EventBusProvider;
import alib.word.db.BookmarkDatabase;
import alib.word.db.CategoryItemNavigator;
import alib.word.drag.ItemDropListener;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import rx.schedulers.Schedulers;
import rx.util.async.Async;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import lib.page.core.adapter.JsonListAdapter;
import lib.page.core.log.AppLog;
import lib.page.core.log.ToastUtil;
import lib.page.core.util.TintUtils;

import net.weltavia.engkr.BookmarkShowDialogFragment;
import net.weltavia.engkr.EngKrWordDb;
import net.weltavia.engkr.R;
import net.weltavia.engkr.WordFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkFragment extends Fragment {

    BookmarkFragmentBusSubscriber subscriber = new BookmarkFragmentBusSubscriber();
    private DragSortController dslvController;
    private boolean editing;
    /**
     * Stays null unless onCreate receives an id argument or the folder name recent or favorite.
     */
    Integer folderId;
    private BookmarkAdapter adapter;
    private DragSortListView list;
    private BookmarkDatabase db;
    private BookmarkFragmentViewHolder holder;

    public BookmarkFragment() {
        editing = false;
    }

    /**
     * Runs on the IO scheduler, started from removeItemAt. The row's id field, read with optInt,
     * is the database key, so an item without an id passes 0.
     */
    private Void removeFavoriteWord(JSONObject jsonObject) {
        return db.deleteItem(jsonObject.optInt("id"));
    }

    private void removeItemAt(int which) {


        // A new navigator is built on every removal, only to read and possibly reset the category
        // selection. It sorts by ABC and takes its bookmark array from WordFragment's static
        // field.
        CategoryItemNavigator<EngKrWordDb> navigator = new EngKrWordDb(getActivity(), true, WordFragment.bookmark_array);

        // Removing the last favorite while the selection mask equals the bookmark category mask is
        // refused; the selection is reset and the list reloaded instead of deleting.
        if (this.adapter.getCount() == 1 && navigator.getSelectedCategoriesMask() == EngKrWordDb.bookmarkCategoryMask) {
            int errorMessageResId = R.string.error_remove_favorite;
            ToastUtil.instance.showToastRes(errorMessageResId, Toast.LENGTH_SHORT);

            navigator.resetSelection();

            loadList();

            return;
        }

        //삭제할 데이터 임시 보관
        JSONObject removedItem = adapter.getItem(which);
        // The adapter changes first so the row disappears at once. The database delete is started
        // afterwards without waiting for it, so if the delete fails, the row reappears on the next
        // reload.
        this.adapter.removeItem(which);
        Async.start(() -> removeFavoriteWord(removedItem), Schedulers.io());

        // An empty list posts ListEmptyEvent so listeners can react; refresh does the same after a
        // reload.
        if (adapter.getCount() == 0) {
            EventBusProvider.getInstance().post(new ListEmptyEvent());
        }

        this.changeUiStateMessage();
    }

    /**
     * Always hides the loading view. With zero rows the empty view replaces the list; otherwise
     * the list is shown.
     */
    private void changeUiStateMessage() {
        this.holder.loadingView.setVisibility(View.GONE);

        if (this.adapter.getCount() == 0) {
            this.holder.emptyView.setVisibility(View.VISIBLE);
            this.holder.listView.setVisibility(View.GONE);
        } else if (this.adapter.getCount() > 0) {
            this.holder.emptyView.setVisibility(View.GONE);
            this.holder.listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only folder_name is stored here. onCreate maps recent and favorite to ids; any other name
     * leaves folderId null.
     */
    public static BookmarkFragment newInstance(@NonNull String folderName) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("folder_name", folderName);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Queries the database synchronously on the calling thread and replaces the adapter contents.
     * It posts ListEmptyEvent on every reload of an empty folder.
     */
    private void refresh() {
        JSONArray items = db.getItemsOrdered(folderId, false);

        this.adapter.clear();
        this.adapter.appendItems(items);

        changeUiStateMessage();

        this.adapter.notifyDataSetChanged();

        if (this.adapter.getCount() == 0) {
            EventBusProvider.getInstance().post(new ListEmptyEvent());
        }
    }

    /**
     * Does nothing until onActivityCreated has set list. A setEditing call before then only stores
     * the flag, and onActivityCreated applies it later. In edit mode, row clicks are removed and
     * dragging and click-to-remove are enabled. invalidateViews reruns getView so the handles
     * appear or disappear.
     */
    private void setupByEditingStatus(boolean currentEditingStatus) {
        if (list == null) {
            return;
        }
        list.setOnItemClickListener(currentEditingStatus ? null : adapter);
        list.setDragEnabled(currentEditingStatus);
        dslvController.setRemoveEnabled(currentEditingStatus);
        list.invalidateViews();
    }

    /**
     * Drags start on touch down over the drag handle view, and a click on the remove view deletes
     * the row. The gray is the background of the floating row while it is dragged.
     */
    protected DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv, R.id.dslv_drag_handle, DragSortController.ON_DOWN, DragSortController.CLICK_REMOVE, R.id.dslv_click_remove);
        controller.setBackgroundColor(Color.parseColor("#909090"));
        return controller;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * refresh runs in the same call and hides the loading view again before returning.
     */
    public void loadList() {
        this.holder.listView.setVisibility(View.GONE);
        this.holder.loadingView.setVisibility(View.VISIBLE);

        refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The holder looks up views through getView, so it is built here, after onCreateView has
        // returned the layout.
        holder = new BookmarkFragmentViewHolder();

        list = (DragSortListView) getView().findViewById(android.R.id.list);

        adapter = new BookmarkAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        list.setScrollbarFadingEnabled(false);
        // The controller serves as both float view manager and touch listener, which is what lets
        // a touch on the handle start a drag.
        dslvController = buildController(list);
        list.setFloatViewManager(dslvController);
        list.setOnTouchListener(dslvController);
        list.setDragEnabled(isEditing());

        // db is already set because onCreate runs before onActivityCreated. ItemDropListener
        // handles drops, and removeItemAt handles removals with the row position.
        list.setDropListener(new ItemDropListener(adapter, db, ItemDropListener.ListType.BOOKMARK));
        list.setRemoveListener(which -> removeItemAt(which));

        setupByEditingStatus(isEditing());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = BookmarkDatabase.getInstance(getActivity());

        Bundle args = getArguments();

        // Requires arguments, as newInstance supplies. A non-empty id is parsed as a decimal
        // integer and throws NumberFormatException if it is not one.
        String folderIdString = args.getString("id");

        if (!TextUtils.isEmpty(folderIdString)) {
            folderId = Integer.parseInt(folderIdString);
        }

        // A folder name of recent or favorite overrides any id parsed above.
        String folderName = args.getString("folder_name");

        if (TextUtils.equals(folderName, "recent")) {
            folderId = db.getRecentFolderId();
        } else if (TextUtils.equals(folderName, "favorite")) {
            folderId = db.getFavoriteFolderId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BookmarkDatabase.closeInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusProvider.getInstance().register(subscriber);
        // Reloads on every resume, so changes made elsewhere show up when the user returns.
        loadList();
    }

    @Override
    public void onStop() {
        EventBusProvider.getInstance().unregister(subscriber);
        super.onStop();
    }

    /**
     * Reapplies list settings only on a real change, so repeated requests for the same state do
     * nothing.
     */
    public void setEditing(boolean requestedEditing) {
        boolean prev = this.editing;
        this.editing = requestedEditing;
        if (prev != this.editing) {
            setupByEditingStatus(this.editing);
        }
    }

    class BookmarkFragmentViewHolder {
        LinearLayout emptyView;
        LinearLayout loadingView;
        DragSortListView listView;

        public BookmarkFragmentViewHolder() {
            this.emptyView = (LinearLayout) getView().findViewById(R.id.bookmark_empty);
            this.loadingView = (LinearLayout) getView().findViewById(R.id.bookmark_loading);
            this.listView = (DragSortListView) getView().findViewById(android.R.id.list);
        }
    }

    class BookmarkFragmentBusSubscriber {
    }

    class BookmarkAdapter extends JsonListAdapter implements AdapterView.OnItemClickListener {

        public BookmarkAdapter() {
            super("id");
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Opens the detail dialog for the tapped row, passing this adapter and the row
            // position.
            BookmarkShowDialogFragment.newInstance(this, position).show(getParentFragmentManager());
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled while editing, so taps on rows have no effect then.
            return !isEditing();
        }

        /**
         * Flattens the meaning text: newlines are dropped, ① is removed, and each of ② to ⑨
         * becomes a comma. For example, "①a", newline, "②b③c" becomes "a,b,c". Null or empty input
         * is returned unchanged.
         */
        private String formatConcise(String concise) {
            if (!TextUtils.isEmpty(concise)) {
                concise = concise.replaceAll("\\n", "");
                concise = concise.replaceAll("①", "");
                concise = concise.replaceAll("([①②③④⑤⑥⑦⑧⑨])", ",");
            }
            return concise;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View currentView;

            if (convertView == null) {
                // Tinting happens only when a row is inflated. Recycled rows keep their tint, and
                // only their content is rebound below.
                currentView = getLayoutInflater().inflate(R.layout.bookmark_item, null);

                BookmarkItemViewHolder holder = new BookmarkItemViewHolder(currentView);

                ImageView[] imageViews = new ImageView[]{holder.removeImage, holder.dragImage};

                for (ImageView imageView : imageViews) {
                    TintUtils.tintWithThemeAttr(getActivity(), R.attr.ref_light_button_text_default_color, imageView);
                }

                currentView.setTag(R.id.holder, holder);
            } else {
                currentView = convertView;
            }

            BookmarkItemViewHolder holder = (BookmarkItemViewHolder) currentView.getTag(R.id.holder);

            JSONObject item = getItem(position);

            holder.wordView.setText(item.optString("word"));

            AppLog.logDebug("concise => " + item.optString("concise"));
            String concise = formatConcise(item.optString("concise"));
            holder.conciseView.setText(concise);

            boolean isEditing = isEditing();

            // Edit mode shows the drag handle and remove button and hides the background and
            // meaning text; normal mode does the reverse.
            if (isEditing) {
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.itemBackground.setVisibility(View.GONE);
                holder.conciseView.setVisibility(View.GONE);
            } else {
                holder.dragHandle.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.itemBackground.setVisibility(View.VISIBLE);
                holder.conciseView.setVisibility(View.VISIBLE);
            }

            // The remove button carries its row's JSON object as a tag, so code holding the button
            // can reach the item.
            holder.removeButton.setTag(item);

            return currentView;
        }

        class BookmarkItemViewHolder {
            TextView wordView;
            TextView conciseView;
            LinearLayout dragHandle;
            LinearLayout removeButton;
            FrameLayout itemBackground;

            ImageView removeImage;
            ImageView dragImage;

            public BookmarkItemViewHolder(View itemView) {
                this.wordView = (TextView) itemView.findViewById(R.id.word);
                this.conciseView = (TextView) itemView.findViewById(R.id.concise);
                this.dragHandle = (LinearLayout) itemView.findViewById(R.id.dslv_drag_handle);
                this.removeButton = (LinearLayout) itemView.findViewById(R.id.dslv_click_remove);
                this.itemBackground = (FrameLayout) itemView.findViewById(R.id.item_background);

                this.removeImage = (ImageView) itemView.findViewById(R.id.dslv_click_remove_image);
                this.dragImage = (ImageView) itemView.findViewById(R.id.dslv_drag_handle_image);
            }
        }
    }
}
