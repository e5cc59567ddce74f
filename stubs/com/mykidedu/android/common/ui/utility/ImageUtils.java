// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.ui.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Scales the bitmap down to fit within w x h, lowers the JPEG quality until it is under
	 * maxBytes (or the lowest quality is reached) and writes it to path. False if it cannot be written.
	 */
	public static boolean compress(Bitmap bitmap, String path, int w, int h, int maxBytes) {
		int bw = bitmap.getWidth(), bh = bitmap.getHeight();
		float scale = Math.min(1f, Math.min((float) w / bw, (float) h / bh));
		Bitmap b = scale >= 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bw * scale)), Math.max(1, Math.round(bh * scale)), true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 100;
		do {
			bytes.reset();
			b.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
			quality -= 10;
		} while (bytes.size() > maxBytes && quality > 0);
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Decodes the image file with an inSampleSize so it fits within w x h; null if unreadable. */
	public static Bitmap compress(String path, int w, int h) {
		if (path == null) return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		int sample = 1;
		while (opts.outWidth / sample > w || opts.outHeight / sample > h) sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
