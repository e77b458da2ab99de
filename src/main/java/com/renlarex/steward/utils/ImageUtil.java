/*
 * Bitmap helpers for gallery images: scaled decoding, rotation by EXIF orientation, and turning a
 * picker Uri into a file path. getPath handles file Uris directly, document Uris by provider
 * authority, and plain content Uris through the MediaStore DATA column, with getDataColumn as the
 * shared query. Every unresolvable case returns null rather than throwing.
 */
package com.renlarex.steward.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ImageUtil {

	/** 按 inSampleSize 缩小读取图片 */
	public static Bitmap getBitmap(String path, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 按图片文件的 EXIF 方向旋转 bitmap.
	 * 
	 * @param rotate
	 *            false 时原样返回
	 */
	public static Bitmap changeDirectionBitmap(Bitmap bmp, String path, boolean rotate) {
		// A null bitmap, e.g. from a failed decode, passes straight through, as does any bitmap
		// when rotate is false.
		if (bmp == null || !rotate) {
			return bmp;
		}
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The input bitmap is not recycled here, so the caller still owns it alongside the rotated
		// copy.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	private static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to degrees; mirrored or transposed orientations, a
			// missing tag and unreadable files all give 0, meaning no rotation.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 图库返回的 Uri 转成文件路径, 取不到时返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				// A document id such as primary:DCIM/a.jpg resolves to the external storage
				// directory plus /DCIM/a.jpg, while ids on other volumes return null.
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// raw: ids carry the file path after the four-character prefix; other ids are
				// numeric row ids, and a non-numeric one ends as null.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				if (split.length < 2) {
					return null;
				}
				Uri contentUri;
				// An id such as image:42 queries the images table for _ID = 42; types other than
				// image, video and audio are unresolvable.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column },
					selection, selectionArgs, null);
			// Only the first row is read; an empty result, a missing column or a query failure
			// falls through to null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
