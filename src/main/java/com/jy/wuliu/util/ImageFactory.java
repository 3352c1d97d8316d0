/*
 * Image file helpers: turns a picked Uri into a readable file path, and writes a downscaled JPEG
 * copy of a file.
 */
package com.jy.wuliu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFactory {

	private static final int MAX_SIZE = 1280;

	// file:// 直接取路径；content:// 复制到缓存文件后返回其路径
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Every content Uri is copied to this same cache file, so a later call overwrites the
		// earlier copy.
		File file = new File(context.getCacheDir(), "picked_image");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			// A failure to open, read or write returns null instead of a path.
			return null;
		}
		return file.getPath();
	}

	// 缩小到最长边不超过 MAX_SIZE，按 JPEG 保存
	public static void compressPicture(String from, String to) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the dimensions first, so the full-size image is never decoded into memory.
		BitmapFactory.decodeFile(from, options);
		int sample = 1;
		// Doubles the factor until the longest side fits: for 4000x3000 the side drops to 2000 and
		// then 1000, so the sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(from, options);
		// Input that cannot be decoded leaves the target file unwritten.
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(to);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
		}
		bitmap.recycle();
	}
}
