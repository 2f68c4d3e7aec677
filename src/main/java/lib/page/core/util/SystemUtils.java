/*
 * Static helpers for copying text to the clipboard, changing the app locale, and looking up a
 * resource id by name; each works on its own.
 */
package lib.page.core.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

import lib.page.core.R;

/**
 * SystemUtils: clipboard, locale and resource helpers.
 */
public class SystemUtils {

    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String text, String message) {
        // The toast is shown before the copy and only when a message is given.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        // Devices before Honeycomb have only the text ClipboardManager; later ones use a ClipData
        // labelled with the app name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(context.getText(R.string.app_name), text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * App 의 Locale setting.
     */
    public static void setLocale(Context context, Locale locale) {
        try {
            Resources res = context.getResources();
            Configuration conf = new Configuration();
            conf.locale = locale;

            // The default Locale is changed as well, so Locale-sensitive formatting follows the
            // new locale, not only the resources.
            Locale.setDefault(locale);

            res.updateConfiguration(conf, res.getDisplayMetrics());
        } catch (Exception e) {
            // Failures are logged with the requested locale and otherwise ignored.
            Log.e("ZLOG", "fixLocale => " + locale, e);
        }
    }

    public static Integer getResourceId(Context context, String type, String resName, Integer defaultId) {
        Resources res = context.getResources();
        int id = res.getIdentifier(resName, type, context.getApplicationInfo().packageName);

        // getIdentifier returns 0 when no resource of that type and name exists in the app
        // package, so a missing name yields defaultId, which may be null.
        return id == 0 ? defaultId : id;
    }

}
