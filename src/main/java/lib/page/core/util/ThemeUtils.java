package lib.page.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.AttrRes;

public class ThemeUtils {

  /**
   * Helper method to resolve theme attribute.
   *
   * @param context the context.
   * @param attrRes the theme attribute id.
   * @return the resolved attribute value.
   */
  public static int resolveThemeAttr(Context context, @AttrRes int attrRes) {
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = context.getTheme();
    theme.resolveAttribute(attrRes, typedValue, true);
    // Only data is returned, so a reference attribute that does not resolve gives whatever data
    // holds, which is 0 for a fresh TypedValue.
    return typedValue.data;
  }

}
