package com.draratra.driver.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers: decoding at a reduced size, shrinking a photo before upload, and the file path
 * of a picture chosen in the gallery.
 */
public class BitmapUtil {

	/** Decodes data at the smallest power-of-two reduction still at least reqWidth x reqHeight; null if it is not a picture. */
	public static Bitmap decdecodeSampledBitmapFromByte(byte[] data, int reqWidth, int reqHeight) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Writes a smaller JPEG copy of the picture at path (about screen size, quality 80) to the
	 * temporary directory and returns its path; the original path if the picture cannot be read
	 * or written.
	 */
	public static String handlerImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, 720, 1280);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		try {
			File file = File.createTempFile("upload", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			bitmap.recycle();
		}
	}

	/** The file path of the picture the gallery returned in data; "" if it has none. */
	public static String getChooseImage(Context context, Intent data) {
		Uri uri = data.getData();
		if (uri == null) {
			return "";
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path == null ? "" : path;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
