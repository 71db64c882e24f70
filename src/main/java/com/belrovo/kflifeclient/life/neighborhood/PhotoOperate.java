/*
 * scal reads the image bounds first, picks a power-of-two sample size, decodes the shrunken
 * bitmap, and writes it as JPEG at quality 80 to a new temp file in the cache directory, which it
 * returns to the caller.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把本地图片缩小后存成缓存目录中的 JPEG 文件,供上传使用
 */
public class PhotoOperate {
	/**
	 * 缩放后长边不超过的像素数
	 */
	private static final int MAX_SIDE = 1280;
	private Context context;

	public PhotoOperate(Context context) {
		this.context = context;
	}

	/**
	 * Only URIs whose path is a readable file work, since uri.getPath() is handed straight to
	 * decodeFile.
	 */
	public File scal(Uri uri) throws IOException {
		String path = uri.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Uses integer division: for a 4000x3000 image the check sees 4000, 2000 and then 1000,
		// which is within 1280, so sample is 4. Bounds that are not positive leave it at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片 " + uri);
		}
		File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			// The stream is closed and the bitmap recycled even if compress throws.
			out.close();
			bitmap.recycle();
		}
		return file;
	}
}
