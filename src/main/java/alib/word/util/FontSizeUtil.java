package alib.word.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * Font sizes are kept as strings of sp, the way ListPreferences store them.
 */
public final class FontSizeUtil {

    private FontSizeUtil() {
    }

    public static void applyFontSize(Context context, TextView view, SharedPreferences prefs, String key, @StringRes int defaultValue) {
        // With no view, the preference is not read.
        if (view == null) {
            return;
        }
        String size = prefs.getString(key, context.getString(defaultValue));
        // The value must parse as a float: "18" gives 18sp, and text that is not a number throws
        // NumberFormatException.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(size));
    }
}
