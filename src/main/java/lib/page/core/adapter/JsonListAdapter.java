package lib.page.core.adapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonListAdapter
 */
public abstract class JsonListAdapter extends GenericListAdapter<JSONObject> {

  /**
   * Keys already inserted; an item whose key was seen before is skipped, even after it has been
   * removed from the list.
   */
  Set<String> seenKeys;
  String keyName = null;

  public JsonListAdapter(String keyName) {
    seenKeys = new HashSet<String>();
    this.keyName = keyName;
  }

  @Override
  public void clear() {
    super.clear();
    // Keys are reset along with the items, so the same items can be inserted again.
    seenKeys.clear();
  }

  public String keyOf(JSONObject item) {
    // Items without the key field give "", so all of them share one key and only the first is
    // kept.
    return item.optString(keyName);
  }

  public Set<String> getSeenKeys() {
    return this.seenKeys;
  }

  /**
   * @desc object를 List의 맨 뒤에 삽입한다.
   * @param items
   * @note keyName이 같은 것을 skip하는 기능이 있다.
   */
  public void appendItems(Object items) {
    insertItems(items, SortOrder.TAIL);
  }

  /**
   * @category insertItems
   * @desc object를 List의 맨 위 혹은 맨 뒤에 삽입한다.
   * @param _items
   * @param order
   * @note keyName이 같은 것을 skip하는 기능이 있다.
   */
  public void insertItems(Object _items, SortOrder order) {
    JSONArray items = (JSONArray)_items;
    List<JSONObject> list = getItems();

    if (order == SortOrder.TAIL) {
      for (int index = 0 ; index < items.length() ; index++) {
        JSONObject item = items.optJSONObject(index);
        // Entries that are not JSON objects are skipped without error.
        if (item == null) continue;

        String key = keyOf(item);

        if (!getSeenKeys().contains(key)) {
          getSeenKeys().add(key);
          list.add(item);
        }
      }

    } else {
      // Walks backward while inserting at index 0, so the batch keeps its own order at the top,
      // e.g. [a,b,c] ends up as a,b,c ahead of the old items.
      for (int jndex = items.length() - 1 ; jndex >= 0 ; jndex--) {
        JSONObject item = items.optJSONObject(jndex);
        if (item == null) continue;
        String key = keyOf(item);

        if (!getSeenKeys().contains(key)) {
          getSeenKeys().add(key);
          list.add(0, item);
        }
      }
    }
  }

  public void removeItem(int position) {
    this.getItems().remove(position);
    notifyDataSetChanged();
  }

  /**
   * get the hash of the key of the item at position.
   */
  @Override
  public long getItemId(int position) {
    String key = this.getItem(position).optString(keyName);
    // optString never returns null, so a missing key hashes "" instead of returning 0.
    if (key == null) return 0;

    return key.hashCode();
  }




}
