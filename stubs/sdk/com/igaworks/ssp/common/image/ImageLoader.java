// Stand-in for the AdPopcorn SSP SDK's image loader (vendor AAR, not served here).
package com.igaworks.ssp.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.igaworks.ssp.common.util.log.Logger;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap);
	}

	public static void loadInto(Context context, String url, ImageView imageView, int width, int height, ImageCallback callback) {
		load(context, url, imageView, width, height, callback);
	}

	/**
	 * Fetches and decodes the image on a background thread, scaled to width x height when both are
	 * set. On the main thread it goes into imageView, if any, and then to the callback (null on
	 * failure).
	 */
	public static void load(Context context, String url, ImageView imageView, int width, int height, ImageCallback callback) {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			Bitmap bitmap = null;
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null && width > 0 && height > 0)
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			} catch (Exception e) {
				Logger.exception(Thread.currentThread(), e);
			}
			Bitmap result = bitmap;
			main.post(() -> {
				if (imageView != null && result != null)
					imageView.setImageBitmap(result);
				if (callback != null)
					callback.onImageLoaded(result);
			});
		}).start();
	}
}
