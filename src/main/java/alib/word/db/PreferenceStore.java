/*
 * Reads and writes a few user settings in a private SharedPreferences file, storing the selected
 * categories and the current category item as JSON text made by the model classes' toJson and read
 * back with fromJson. The more-button flag is cached in a static field after its first read, so
 * changes go through setMoreButtonClicked to keep the cache and the file in step.
 */
package alib.word.db;

import alib.word.model.Category;
import alib.word.model.CategoryItem;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lib.page.core.log.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStore {
    /**
     * Null until first read, so the stored value is fetched only once per process.
     */
    static Boolean moreButtonClicked;

    public static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    public static boolean isMoreButtonClicked(Context context) {
        if( moreButtonClicked == null ) {
            moreButtonClicked = getPreferences(context).getBoolean(
                    "is_more_button_clicked", false
            );
        }
        return moreButtonClicked;
    }

    @NonNull
    public static List<Category> getSelectedCategories(Context context) {
        List<Category> selectedCategories = new ArrayList<Category>();
        // A missing key yields "[]" and an empty list; if parsing fails partway, the categories
        // read so far are returned.
        String selectedCategoriesJSON = getPreferences(context).getString("selected_categories", "[]");
        try {
            JSONArray selectedCategoriesJSONArray = new JSONArray(selectedCategoriesJSON);
            for( int i = 0; i < selectedCategoriesJSONArray.length() ; i++) {
                selectedCategories.add(Category.fromJson(selectedCategoriesJSONArray.getJSONObject(i)));
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
        return selectedCategories;
    }
    @Nullable
    public static CategoryItem getCurrentCategoryItem(@NonNull Context context) {
        // Returns null when nothing was saved or when the stored text is not valid JSON.
        String selectedCategoryItemJSONString = getPreferences(context).getString( "current_category_item", null);
        if( selectedCategoryItemJSONString == null ) {
           return null;
        }

        JSONObject selectedCategoryItemJSONObject;
        CategoryItem selectedCategoryItem = null;
        try {
            selectedCategoryItemJSONObject = new JSONObject(selectedCategoryItemJSONString);
            AppLog.logDebug(" JSON => " + selectedCategoryItemJSONObject.toString());
            selectedCategoryItem = CategoryItem.fromJson(selectedCategoryItemJSONObject);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return selectedCategoryItem;
    }

    public static void saveSelectedCategories(Context context, @NonNull Set<Category> selectedCategories) {
        JSONArray selectedCategoryJSON = new JSONArray();
        for (Category category : selectedCategories) {
            selectedCategoryJSON.put(category.toJson());
        }
        // commit writes synchronously, unlike apply in the other savers; the array order follows
        // the set's iteration order.
        getPreferences(context).edit().putString(
                "selected_categories", selectedCategoryJSON.toString()
        ).commit();
    }
    public static void saveCurrentCategoryItem(@NonNull Context context, @NonNull CategoryItem categoryItem) {
        getPreferences(context).edit().putString("current_category_item", categoryItem.toJson().toString()).apply();
    }
    public static void setMoreButtonClicked(Context context) {
        // Writes only the first time; the cache is set at once because apply persists in the
        // background.
        if (!isMoreButtonClicked(context)) {
            getPreferences(context).edit().putBoolean("is_more_button_clicked", true).apply();
            moreButtonClicked = true;
        }
    }


}
