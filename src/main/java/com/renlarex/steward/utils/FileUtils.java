/*
 * File helpers for creating and deleting paths and for shrinking photos before upload.
 * compressFile first decodes only the bounds to pick a power-of-two sample size, then decodes the
 * scaled bitmap and writes it as JPEG. It finally copies the EXIF orientation tag onto the new
 * file, since Bitmap.compress writes no EXIF data.
 */
package com.renlarex.steward.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 1280;
	/**
	 * JPEG quality passed to Bitmap.compress, on its 0-100 scale.
	 */
	private static final int QUALITY = 80;

	/** 创建文件 (及其父目录) */
	public static void createFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void delFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 把图片压缩成 JPEG 写到 dstPath, srcPath 可与 dstPath 相同. 保留原图的 EXIF 方向.
	 */
	public static void compressFile(String srcPath, String dstPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// Doubles the sample until both sides fit MAX_SIDE: for 4000x3000, 2 gives 2000x1500,
		// still too wide, and 4 gives 1000x750, so sample is 4.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(srcPath, opts);
		if (bmp == null) {
			return;
		}
		String orientation = null;
		try {
			// The tag is read before dstPath is opened, because when srcPath equals dstPath,
			// opening the FileOutputStream truncates the source.
			orientation = new ExifInterface(srcPath).getAttribute(ExifInterface.TAG_ORIENTATION);
		} catch (Exception e) {
			// 没有 EXIF
		}
		FileOutputStream out = null;
		try {
			createFile(dstPath);
			out = new FileOutputStream(dstPath);
			bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			bmp.recycle();
		}
		if (orientation != null) {
			try {
				ExifInterface exif = new ExifInterface(dstPath);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exif.saveAttributes();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
