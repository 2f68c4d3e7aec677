/*
 * Holds one learnable entry whose key, display and content_data arrive Base64-encoded and are
 * decoded during construction. item_type selects one of four ItemContent subclasses. getContent
 * lazily parses the decoded content_data JSON into that class with Gson and caches the result
 * until setContent replaces it.
 */
package alib.word.model;

import alib.word.util.Base64Codec;
import alib.word.model.content.ItemContent;
import alib.word.model.content.TalkContent;
import alib.word.model.content.ToeicContent;
import alib.word.model.content.VoiceContent;
import alib.word.model.content.WordContent;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lib.page.core.log.AppLog;

import org.json.JSONObject;

/**
 * 아이템 정보
 *
 */
public class Item {

    public enum ItemType {
        WORD,
        TOEIC,
        TALK,
        VOICE
    }

    /**
     * Maps every ItemType to the Gson target class that getContent uses.
     */
    public static Map<ItemType, Class<? extends ItemContent>> clazzMap = new HashMap<>();

    static {
        clazzMap.put(ItemType.WORD, WordContent.class);
        clazzMap.put(ItemType.TOEIC, ToeicContent.class);
        clazzMap.put(ItemType.TALK, TalkContent.class);
        clazzMap.put(ItemType.VOICE, VoiceContent.class);
    }

    public Item() {}

    @NonNull
    static public Item fromJson(@NonNull JSONObject data) {
        String prefix = "";
        if (data.has("items_id")) {
            prefix = "items_";
        }
        return new Item(data, prefix);
    }


    /**
     * Uses the same prefix rule as the other models: a row with items_id is read from items_key,
     * items_display and so on.
     */
    private Item(@NonNull JSONObject data, String prefix) {
        this.id = data.optInt(prefix + "id");
        this.item_type = data.optInt(prefix + "item_type");
        this.key = data.optString(prefix + "key");
        this.display = data.optString(prefix + "display");
        this.content_data = data.optString(prefix + "content_data");

        Base64Codec codec = new Base64Codec();

        // key and display are decoded with the platform default charset, and content_data
        // explicitly as UTF-8; empty strings stay empty. One try covers all three, so if display
        // fails to decode, key is already decoded while display and content_data keep their
        // encoded text.
        try {
            if (key != null && key.length()>0)
                key = new String(codec.decode(key.toString()));

            if (display != null && display.length()>0)
                display = new String(codec.decode(display.toString()));

            if (content_data != null && content_data.length()>0) {
                content_data = new String(codec.decode(content_data.toString()), "UTF-8");
            }
        }catch (Exception e) {
            AppLog.logError("EOFEOJFOEJFEF ERROR => " +  e.getLocalizedMessage());
        }

    }

    public int id;
    /**
     * The default of 1 matters only for the no-argument constructor. The JSON constructor
     * overwrites it, with 0 when the key is missing, and both values map to WORD.
     */
    public int item_type = 1;
    public String key;
    public String display;
    public String content_data;

    ItemContent content;

    public ItemContent getContent() {
        if (content == null) {
            // Nothing is cached while content_data is empty, so each call repeats the check and
            // returns null.
            if (!TextUtils.isEmpty(content_data)) {
                Class<? extends ItemContent> clazz = clazzMap.get(itemType());
                if (clazz != null) {
                    content = new Gson().fromJson(content_data, clazz);
                }
            }
        }
        return content;
    }

    public ItemType itemType() {
        // Codes 2, 4 and 5 select TOEIC, TALK and VOICE. Every other value, including 0, 1 and 3,
        // falls back to WORD.
        if (this.item_type == 2) return ItemType.TOEIC;
        if (this.item_type == 4) return ItemType.TALK;
        if (this.item_type == 5) return ItemType.VOICE;
        return ItemType.WORD;
    }

    public Item setContent(ItemContent content) {
        this.content = content;
        return this;
    }
}
