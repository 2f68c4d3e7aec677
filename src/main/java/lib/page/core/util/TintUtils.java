package lib.page.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;

public class TintUtils {

  /**
   * Tints an image with given theme attribute.
   *
   * @param context the context.
   * @param themeAttrId the theme attribute id to be used as tint color.
   * @param image the image to be tinted.
   */
  public static void tintWithThemeAttr(
    Context context, @AttrRes int themeAttrId,
    ImageView image)
  {
    int color = ThemeUtils.resolveThemeAttr(context, themeAttrId);
    // Changes the drawable itself, and that may be shared with other views that use the same
    // resource; throws if the image has no drawable.
    image.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
  }

  public static void tintWithColorRes(
          Context context,
          @ColorRes int id,
          Drawable image)
  {
    Resources resource = context.getResources();
    // Resolves the color without a theme.
    int color = resource.getColor(id);
    image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

  }

}
