/*
 * Holds one category row and converts it to and from org.json objects. fromJson reads either a
 * plain row or a joined row with categories_-prefixed columns, and toJson writes unprefixed keys,
 * so its output reads back through the plain path.
 */
package alib.word.model;

import androidx.annotation.NonNull;

import com.google.common.base.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 카테고리 정보
 *
 */
public class Category {
    public int id;
    public int mask;
    public String title;
    public String abbreviation;
    public int position;
    public int item_count;

    public Category() {}

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, so optString never leaves
     * title null.
     */
    private Category(@NonNull JSONObject data, String prefix) {
        this.id = data.optInt(prefix + "id");
        this.mask = data.optInt(prefix + "mask");
        this.title = data.optString(prefix + "title");
        this.abbreviation = data.optString(prefix + "abbreviation");
        this.position = data.optInt(prefix + "position");
        this.item_count = data.optInt(prefix + "item_count");
    }

    @NonNull
    static public Category fromJson(@NonNull JSONObject data) {

        String prefix = "";
        // The categories_id key selects the prefix. When it is present, id is read from
        // categories_id, title from categories_title, and so on.
        if (data.has("categories_id")) {
            prefix = "categories_";
        }
        return new Category(data, prefix);
    }

    @Override
    public int hashCode() {
        // The hash depends only on id. Guava wraps it in a one-element array, so id 5 hashes to 31
        // + 5 = 36.
        return Objects.hashCode(id);
    }

    @NonNull
    public JSONObject toJson() {

        JSONObject data = new JSONObject();
        try {
            data.putOpt("id", id);
            data.putOpt("mask", mask);
            data.putOpt("title", title);
            data.putOpt("abbreviation", abbreviation);
            data.putOpt("position", position);
            data.putOpt("item_count", item_count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + " id-"+id+ ":" +title;
    }
}
