/*
 * Decodes images at a reduced sample size, turns them upright from their EXIF orientation, and
 * re-encodes them as JPEGs small enough to upload. compressBitmapAndRotate does the work: the
 * screen-sized reader and the upload compressor both call it with different target sizes, and
 * readPictureDegree supplies the angle. Each method returns null when the image cannot be decoded,
 * so callers must check.
 */
package net.wr.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片的加载、压缩和按拍摄方向旋转
 */
public class MyBitmapUtils {
	// 上传图片的最大字节数
	private static final int MAX_UPLOAD_SIZE = 200 * 1024;

	/**
	 * 按大约reqW×reqH的尺寸采样读取图片，并按EXIF方向旋转，读取失败返回null
	 */
	public static Bitmap compressBitmapAndRotate(Activity context, String path, float reqW, float reqH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first decode only fills opts with the image's dimensions; no pixels are allocated.
		BitmapFactory.decodeFile(path, opts);
		// The sample size is the smaller of the width and height ratios, at least 1: a 4000x3000
		// photo for 720x1280 gives min(5.55, 2.34), which truncates to 2 and decodes at 2000x1500.
		opts.inSampleSize = Math.max(1, (int) Math.min(opts.outWidth / reqW, opts.outHeight / reqH));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap with the matrix returns a new rotated bitmap, so a 90 or 270 turn swaps
		// width and height; filtering smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按屏幕大小读取图片并旋转，读取失败返回null
	 */
	public static Bitmap readBitmapFitScreenAndRotate(Activity context, String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return compressBitmapAndRotate(context, path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 把图片压缩成不超过MAX_UPLOAD_SIZE的jpg，存入destDir，用于上传；失败返回null
	 */
	public static File oneCompressFileSize(Activity context, String srcPath, String destDir) {
		// 720x1280 caps the pixel size before the quality loop shrinks the byte size.
		Bitmap bitmap = compressBitmapAndRotate(context, srcPath, 720, 1280);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 from 90 until the JPEG fits in MAX_UPLOAD_SIZE, but stops at 10 even
		// if it is still larger; reset clears the previous attempt before each one.
		while (baos.size() > MAX_UPLOAD_SIZE && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		File dir = new File(destDir);
		dir.mkdirs();
		// A random name keeps repeated compressions into one directory from overwriting each
		// other.
		File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	// 读取图片EXIF中的旋转角度
	private static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped; mirrored and other orientations give 0,
			// so those images stay as decoded.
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
		} catch (IOException e) {
			// A file whose EXIF cannot be read is treated as upright.
			return 0;
		}
	}
}
