package alib.word.drag;

import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONObject;

import java.util.List;

import alib.word.db.BookmarkDatabase;
import alib.word.db.DeleteDatabase;
import lib.page.core.adapter.JsonListAdapter;

/**
 * Moves a dragged row in the list and stores its new position. The lists show the lowest
 * position first, so the row after the drop point is the database's previous (higher) neighbour.
 */
public class ItemDropListener implements DragSortListView.DropListener {

    public enum ListType { BOOKMARK, DELETE }

    private interface Mover {
        void moveItem(Integer itemToMoveId, Integer prevItemId, Integer nextItemId);
    }

    private final JsonListAdapter adapter;
    private final Mover mover;
    private final ListType type;

    public ItemDropListener(JsonListAdapter adapter, BookmarkDatabase db, ListType type) {
        this(adapter, db::moveItem, type);
    }

    public ItemDropListener(JsonListAdapter adapter, DeleteDatabase db, ListType type) {
        this(adapter, db::moveItem, type);
    }

    private ItemDropListener(JsonListAdapter adapter, Mover mover, ListType type) {
        this.adapter = adapter;
        this.mover = mover;
        this.type = type;
    }

    @Override
    public void drop(int from, int to) {
        // A drop in place changes nothing, so the database is not written.
        if (from == to) {
            return;
        }
        List<JSONObject> items = adapter.getItems();
        // After the remove, to indexes the shortened list: for [A,B,C], drop(0,2) gives [B,C,A].
        JSONObject item = items.remove(from);
        items.add(to, item);
        adapter.notifyDataSetChanged();
        // Either neighbour is null at the list's ends. In [B,C,A] with A at 2, higher is null and
        // lower is C's id. optInt gives 0 for a row with no id.
        Integer higher = to + 1 < items.size() ? items.get(to + 1).optInt("id") : null;
        Integer lower = to > 0 ? items.get(to - 1).optInt("id") : null;
        mover.moveItem(item.optInt("id"), higher, lower);
    }
}
