package com.talrefen.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Loads the image file that the Uri names (a plain path, as the callers build it with Uri.parse)
 * scaled to width x height. The file is decoded at the smallest power-of-two reduction that is
 * still at least that size, so a large photo never has to fit in memory whole.
 */
public class ImageResize {

	Context context;
	int width, height;
	Uri uri;

	public ImageResize(Context context, int width, int height, Uri uri) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.uri = uri;
	}

	/**
	 * Returns the scaled bitmap, or null when the file can't be decoded.
	 */
	public Bitmap getResizeImage() {
		String path = uri.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
