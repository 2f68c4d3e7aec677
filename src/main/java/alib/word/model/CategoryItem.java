/*
 * Links one item to one category and stores its sort positions, parsed from a plain row or a
 * categories_items_-prefixed row. fromJson also attaches the linked Category and Item. These are
 * either objects already stored in the JSONObject under category and item, or, when the row is a
 * join with items_id or categories_id columns, new objects parsed from that same row. toJson
 * writes only the scalar link columns.
 */
package alib.word.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 카테고리 아이템 정보
 *
 */
public class CategoryItem {

    public int id;
    public int category_id;
    public int category_mask;
    public int item_id;
    public int position_in_category;
    public int position;
    public int position_abc_in_category;
    public int position_abc;
    @Nullable
    public Category category;
    @Nullable
    public Item item;

    public CategoryItem() {}

    @NonNull
    static public CategoryItem fromJson(@NonNull JSONObject data) {
        String prefix = "";
        // A categories_items_id key marks a joined row, so every link column is then read with the
        // categories_items_ prefix.
        if (data.has("categories_items_id")) {
            prefix = "categories_items_";
        }
        return fromJson(data, prefix);
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject data = new JSONObject();

        // The row id and the linked category and item are not written; only the seven link and
        // position columns go out.
        try {
            data.putOpt("category_id", category_id);
            data.putOpt("category_mask", category_mask);
            data.putOpt("item_id", item_id);
            data.putOpt("position", position);
            data.putOpt("position_abc", position_abc);
            data.putOpt("position_in_category", position_in_category);
            data.putOpt("position_abc_in_category", position_abc_in_category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    private CategoryItem(@Nullable JSONObject data, @Nullable String prefix, @Nullable Category category, @Nullable Item item) {
        this.id = data.optInt(prefix + "id");
        this.category_id = data.optInt(prefix + "category_id");
        this.category_mask = data.optInt(prefix + "category_mask");
        this.item_id = data.optInt(prefix + "item_id");
        this.position_in_category  = data.optInt(prefix + "position_in_category");
        this.position = data.optInt(prefix + "position");
        this.position_abc_in_category = data.optInt(prefix + "position_abc_in_category");
        this.position_abc = data.optInt(prefix + "position_abc");

        this.category = category;
        this.item = item;
    }

    @NonNull
    static public CategoryItem fromJson(@NonNull JSONObject data, String prefix) {

        Category category = null;
        Item item = null;
        // JSONObject can hold arbitrary Java objects, so a caller may pass ready objects under
        // these keys. Any other value type under them is ignored.
        if (data.opt("category") instanceof Category) {
            category = (Category) data.opt("category");
        }
        if (data.opt("item") instanceof Item) {
            item = (Item) data.opt("item");
        }

        // Parsed columns take priority over stored objects. If items_id is present, an Item stored
        // under item is replaced by one built from the row.
        if (data.has("items_id")) {
            item = Item.fromJson(data);
        }

        if (data.has("categories_id")) {
            category = Category.fromJson(data);
        }


        return new CategoryItem(
                data
                , prefix
                , category
                , item);
    }


}
