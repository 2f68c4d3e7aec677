/*
 * Constant string keys, each equal to its field name in lowercase. The code that writes a value
 * and the code that reads it share one key. As interface fields, they are implicitly public static
 * final.
 */
package lib.page.core._old.config;

public interface INTENT_KEY {

    String CATEGORY = "category";
    String FOLDER_NAME = "folder_name";
    String CARD_ID = "card_id";
    String TAG = "tag";
    String SERVICE = "service";
    String ITEM = "item";

    String ID= "id";
    String PAGE = "page";
    String PREV = "prev";
    String NEXT = "next";
    String TOTAL = "total";
    String LIST_LINK = "list_link";
    String TITLE = "title";
    String LINK = "link";
    String NAME = "name";
    String IS_FILTER = "is_filter";
    String IS_SHOW_ADV = "is_show_adv";
    String IS_SMALL = "is_small";
    String IS_DESKTOP = "is_desktop";
    String PAGE_ID = "page_id";
    String UNION_ID = "union_id";
    String TAG_ID = "tag_id";
    String URL = "url";
    String MEDIA = "media";
    String KEY = "key";
    String SITE = "site";
    String REQUEST_CODE = "request_code";
    String THEME_NAME = "theme_name";
    String ORDER = "order";
}
