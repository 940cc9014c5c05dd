/*
 * Writes bitmaps as PNG into the main activity's private files directory and decodes image files
 * downscaled toward a target size. It also renders text as a 280×280 black-and-white QR code,
 * saved through the same PNG path.
 */
package com.allalor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.allalor.speed.activity.MainFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ImageLoader {
	private final static String TAG = "ImageLoader";

	/**
	 * picName is a file name under the files directory of MainFragmentActivity.mainActivity, so
	 * that activity must be set before this is called. An existing file is deleted first; if the
	 * delete fails or writing fails, the method returns false.
	 */
	public static boolean saveBitmap(Bitmap bm, String picName) {
		Log.e(TAG, "保存图片");
		File f = new File(MainFragmentActivity.mainActivity.getFilesDir(), picName);
		if (!f.exists() || f.delete()) {
			try {
				FileOutputStream out = new FileOutputStream(f);
				// PNG is lossless, so the quality value of 90 does not change the output.
				bm.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
				Log.i(TAG, "已经保存");
				return true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			return false;
		}

	}

	public static Bitmap loadBitmap(String path, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();

		// This first pass reads only the dimensions into opt, without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		// Integer division, so a width or height of 0 throws ArithmeticException. Example: a
		// 4000×3000 file for 800×400 gives ratios 5 and 7, and the larger one, 7, becomes
		// inSampleSize so the result fits both bounds.
		int widthRatio = opt.outWidth / width;
		int heightRatio = opt.outHeight / height;
		opt.inSampleSize = (widthRatio > heightRatio) ? widthRatio
				: heightRatio;
		opt.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * filepath is passed to saveBitmap as a name inside the files directory. Returns false for
	 * null or empty content, or when encoding or saving fails.
	 */
	public static boolean createQRImage(String content, String filepath) {
		try {

			final int QR_WIDTH = 280;
			final int QR_HEIGHT = 280;

			if (content == null || "".equals(content) || content.length() < 1) {
				return false;
			}

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer = new QRCodeWriter();

			BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT, hints);

			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major index: pixel x=3, y=2 lands at 2*280+3 = 563. Set modules are
						// opaque black and all others opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);


			return saveBitmap(bitmap, filepath);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		return false;
	}
}
