/*
 * Shows the words of one folder from DeleteDatabase in a drag-sort list and lets the user reorder
 * and remove them while in editing mode. onCreate picks the folder id, onActivityCreated wires the
 * list, adapter and DragSortController together, and each onResume reloads the rows through
 * loadList and refresh. The editing flag is read by setupByEditingStatus and by the adapter's
 * getView and isEnabled, so one value decides handle visibility, dragging, click-remove and row
 * clicks. Removing a row updates the adapter at once and deletes the record on an io scheduler,
 * and an empty list posts ListEmptyEvent on the event bus.
 */
package net.weltavia.engkr.common;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import app.control.AppManager;

import alib.word.db.DeleteDatabase;
import alib.word.drag.ItemDropListener;
import alib.word.event.EventBusProvider;
import alib.word.event.ListEmptyEvent;

import rx.schedulers.Schedulers;
import rx.util.async.Async;

import lib.page.core.adapter.JsonListAdapter;
import lib.page.core.util.TintUtils;
import lib.page.core.log.AppLog;

import net.weltavia.engkr.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bookmark list
 */
public class DeleteFragment extends Fragment {

    /**
     * Null unless an "id" argument is given or the folder name is "recent" or "favorite"; it is
     * passed as is to getItemsOrdered.
     */
    Integer folderId;
    /**
     * Registered on the bus in onResume and unregistered in onStop; the class declares no members.
     */
    EventSubscriber subscriber = new EventSubscriber();

    private DeleteDatabase db;
    private DragSortListView list;
    private ItemAdapter adapter;
    private DragSortController dslvController;
    /**
     * Starts false; setEditing changes it, and setupByEditingStatus applies it to the list once
     * the list exists.
     */
    private boolean editing = false;
    private FragmentViews holder;


    /**
     * The field initializers call getView(), so this can only be built after onCreateView has
     * returned a view; onActivityCreated creates it, and loadList and changeUiStateMessage rely on
     * it.
     */
    class FragmentViews {
        LinearLayout emptyView = DeleteFragment.this.getView().findViewById(R.id.bookmark_empty);
        LinearLayout loadingView = DeleteFragment.this.getView().findViewById(R.id.bookmark_loading);
        DragSortListView dragList = DeleteFragment.this.getView().findViewById(android.R.id.list);
    }

    /**
     * Only "folder_name" is stored and "id" is never set, so with this factory onCreate resolves
     * the folder from the name alone.
     */
    public static DeleteFragment newInstance(@NonNull String folderName) {
        DeleteFragment fragment = new DeleteFragment();
        Bundle args = new Bundle();
        args.putString("folder_name", folderName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DeleteDatabase.getInstance(getActivity());

        Bundle args = getArguments();
        String id = args.getString("id");
        // A non-numeric id makes parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(id)) {
            folderId = Integer.parseInt(id);
        }

        String folderName = args.getString("folder_name");
        // Checked after the id, so "recent" or "favorite" overrides any parsed id; any other name
        // leaves folderId as the parsed id or null.
        if (TextUtils.equals(folderName, "recent")) {
            folderId = db.getRecentFolderId();
        } else if (TextUtils.equals(folderName, "favorite")) {
            folderId = db.getFavoriteFolderId();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        return view;
    }

    /**
     * drag handle / click remove 를 다루는 controller 생성.
     */
    protected DragSortController buildController(DragSortListView dragList) {
        // Drags start on touch-down of the dslv_drag_handle view and removal happens on a click of
        // dslv_click_remove; whether each is active is toggled later by setDragEnabled and
        // setRemoveEnabled.
        DragSortController controller = new DragSortController(
                dragList, R.id.dslv_drag_handle, DragSortController.ON_DOWN, DragSortController.CLICK_REMOVE, R.id.dslv_click_remove);
        controller.setBackgroundColor(Color.parseColor("#909090"));
        return controller;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because the fragment view now exists, and it must exist before onResume calls
        // loadList.
        holder = new FragmentViews();
        list = getView().findViewById(android.R.id.list);
        adapter = new ItemAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        list.setScrollbarFadingEnabled(false);
        // The same controller acts as float view manager and touch listener, so it both draws the
        // dragged row and reads the touches that start drags and removes.
        dslvController = buildController(list);
        // set the custom controller to the list
        list.setFloatViewManager(dslvController);
        list.setOnTouchListener(dslvController);
        list.setDragEnabled(isEditing());
        // Reordering by drop is handled by ItemDropListener, which receives both the adapter and
        // the database.
        list.setDropListener(new ItemDropListener(adapter, db, ItemDropListener.ListType.BOOKMARK));
        list.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                removeAt(which);
            }
        });
        // Reapplies the stored flag, which covers setEditing calls made before the list existed.
        setupByEditingStatus(isEditing());
    }

    private void setupByEditingStatus(boolean editing) {
        // setEditing may run before onActivityCreated; then only the field changes and
        // onActivityCreated applies it later.
        if (list == null) {
            return;
        }
        // In editing mode the click listener is detached and isEnabled returns false, so rows
        // respond only through their drag handles and remove buttons.
        list.setOnItemClickListener(editing ? null : adapter);
        list.setDragEnabled(editing);
        dslvController.setRemoveEnabled(editing);
        // Rows are redrawn so getView shows or hides the handles and concise text for the new
        // mode.
        list.invalidateViews();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        // Comparing before storing skips rebinding listeners and redrawing when the value is
        // unchanged.
        boolean changed = this.editing != editing;
        this.editing = editing;
        // editing 상태가 바뀌면 반영하고, list view 를 갱신한다.
        if (changed) {
            setupByEditingStatus(editing);
        }
    }

    public void loadList() {
        // The list stays hidden and the loading view visible until refresh calls
        // changeUiStateMessage, which hides loading again.
        holder.dragList.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.VISIBLE);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusProvider.getBus().register(subscriber);
        // Reloading on every resume picks up changes made while the fragment was not showing.
        loadList();
    }

    @Override
    public void onStop() {
        EventBusProvider.getBus().unregister(subscriber);
        super.onStop();
    }

    /**
     * Rows are JSONObjects, with the "id" key passed to JsonListAdapter.
     */
    class ItemAdapter extends JsonListAdapter implements AdapterView.OnItemClickListener {

        public ItemAdapter() {
            super("id");
        }

        /**
         * list view 에서 사용하기 위해 변환하음
         */
        private String formatConcise(String concise) {
            // Example: "①apple②fruit③food" becomes "apple,fruit,food": the leading marker is
            // removed, each later marker becomes a comma. Null or empty input is returned
            // unchanged.
            if (!TextUtils.isEmpty(concise)) {
                concise = concise.replaceAll("①", "");
                concise = concise.replaceAll("([①②③④⑤⑥⑦⑧⑨])", ",");
            }
            return concise;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Each new row gets its holder under R.id.holder so recycled views skip the
                // lookups, and both images are tinted only once, at creation.
                convertView = getLayoutInflater().inflate(R.layout.bookmark_item, null);
                ItemViewHolder holder = new ItemViewHolder(convertView);
                ImageView[] views = {holder.clickRemoveImage, holder.dragHandleImage};
                for (int i = 0; i < views.length; i++) {
                    ImageView view = views[i];
                    TintUtils.tintWithThemeAttr(getActivity(), R.attr.ref_light_button_text_default_color, view);
                }
                convertView.setTag(R.id.holder, holder);
            }

            ItemViewHolder holder = (ItemViewHolder) convertView.getTag(R.id.holder);

            // Missing "word" or "concise" keys give empty strings through optString.
            JSONObject item = getItem(position);
            holder.word.setText(item.optString("word"));
            String concise = formatConcise(item.optString("concise"));
            holder.concise.setText(concise);

            // Both branches set every one of these views, so a recycled row from the other mode is
            // fully reset.
            if (isEditing()) {
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.clickRemove.setVisibility(View.VISIBLE);
                holder.itemBackground.setVisibility(View.GONE);
                holder.concise.setVisibility(View.GONE);
            } else {
                holder.dragHandle.setVisibility(View.GONE);
                holder.clickRemove.setVisibility(View.GONE);
                holder.itemBackground.setVisibility(View.VISIBLE);
                holder.concise.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ItemViewHolder {
            LinearLayout dragHandle;
            LinearLayout clickRemove;
            TextView word;
            TextView concise;
            FrameLayout itemBackground;
            ImageView clickRemoveImage;
            ImageView dragHandleImage;

            public ItemViewHolder(View convertView) {
                word = (TextView) convertView.findViewById(R.id.word);
                concise = (TextView) convertView.findViewById(R.id.concise);
                dragHandle = (LinearLayout) convertView.findViewById(R.id.dslv_drag_handle);
                clickRemove = (LinearLayout) convertView.findViewById(R.id.dslv_click_remove);
                itemBackground = (FrameLayout) convertView.findViewById(R.id.item_background);
                clickRemoveImage = (ImageView) convertView.findViewById(R.id.dslv_click_remove_image);
                dragHandleImage = (ImageView) convertView.findViewById(R.id.dslv_drag_handle_image);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled while editing, matching the click listener removal in
            // setupByEditingStatus.
            return !isEditing();
        }
    }

    /**
     * Called by the DragSortListView remove listener with the row's position in the adapter.
     */
    private void removeAt(int which) {


        // The item is read before removeItem so the background delete still has its id.
        JSONObject item = adapter.getItem(which);

        AppLog.logError(" JSONOBJECT => " + item.toString());

        adapter.removeItem(which);


        // The row is removed from the adapter right away, while the database delete runs in the
        // background; the word's delete_flag is restored only after the delete.
        Async.start(() -> deleteRecord(item), Schedulers.io()).map(v -> {
            int wordId = item.optInt("id");
            AppManager.INSTANCE.getWordDb().updateDeleteFlag(wordId, 1);
            return v;
        }).subscribe();


        // Checked right after the adapter removal, without waiting for the database delete.
        if (adapter.getCount() == 0) {
            EventBusProvider.getBus().post(new ListEmptyEvent());
        }
        changeUiStateMessage();
    }

    /**
     * Returns Void so it fits the function that Async.start runs on the io scheduler.
     */
    private Void deleteRecord(JSONObject item) {
        return db.deleteItem(item.optInt("id"));
    }

    private void refresh() {
        // Runs on the calling thread, which is the main thread when reached from onResume.
        JSONArray itemList = db.getItemsOrdered(folderId, false);
        // Clearing first makes each refresh replace the rows rather than add to them.
        adapter.clear();
        adapter.appendItems(itemList);
        changeUiStateMessage();
        adapter.notifyDataSetChanged();

        if (adapter.getCount() == 0) {
            EventBusProvider.getBus().post(new ListEmptyEvent());

        }
    }

    /**
     * 메시지 상태 처리
     */
    private void changeUiStateMessage() {
        // Loading is always hidden; then the count decides which one of the empty view and the
        // list is shown.
        holder.loadingView.setVisibility(View.GONE);
        if (adapter.getCount() == 0) {
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.dragList.setVisibility(View.GONE);
        } else if (adapter.getCount() > 0) {
            holder.emptyView.setVisibility(View.GONE);
            holder.dragList.setVisibility(View.VISIBLE);
        }
    }

    class EventSubscriber {
    }
}
