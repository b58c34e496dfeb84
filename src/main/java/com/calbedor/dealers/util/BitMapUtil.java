/*
 * Shrinks an image file so its long edge is roughly at most MAX_SIZE, writes the decoded result as
 * quality-80 JPEG and returns that in-memory bitmap.
 */
package com.calbedor.dealers.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitMapUtil {

	/** 压缩后长边的最大像素 */
	private static final int MAX_SIZE = 1280;

	/**
	 * 按像素压缩图片，以JPEG保存到destPath（可与srcPath相同），失败返回null
	 */
	public static Bitmap compressImageByPixel(String srcPath, String destPath)
			throws IOException {
		// A bounds-only first pass fills outWidth and outHeight without allocating pixels; the
		// same options object then drives the real decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int max = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles until the long edge fits, e.g. 4000x3000: 4000 and 2000 exceed 1280, 1000 does
		// not, so sampleSize ends at 4.
		while (max / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// An unreadable source yields null here, so no output file is created.
		if (bitmap == null) {
			return null;
		}
		FileOutputStream out = new FileOutputStream(destPath);
		// The finally block closes the stream even if compressing or flushing throws.
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			out.close();
		}
		return bitmap;
	}
}
