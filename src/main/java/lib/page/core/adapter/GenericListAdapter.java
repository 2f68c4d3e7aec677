/*
 * Abstract list adapter keeping its items in a linked list that subclasses fill through getItems;
 * getCount and getItem both read that same list, and clear empties it.
 */
package lib.page.core.adapter;

import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Base adapter backed by a list of items.
 */
public abstract class GenericListAdapter<DataT> extends BaseAdapter {

  List<DataT> items;


  public GenericListAdapter() {
    items = new LinkedList<DataT>();
  }

  public void clear() {
    items.clear();
  }

  public List<DataT> getItems() {
    return items;
  }

  @Override
  public int getCount() {
    return this.getItems().size();
  }

  @Override
  public DataT getItem(int position) {
    // A position at or past the size returns null instead of throwing; a negative position still
    // reaches the list and throws.
    return position < this.getItems().size() ? this.getItems().get(position) : null;
  }


}
