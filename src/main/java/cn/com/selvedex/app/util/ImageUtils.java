/*
 * Saves bitmaps to files and reads them back, with each file named by a directory path and a file
 * name joined by plain concatenation.
 */
package cn.com.selvedex.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images kept as files, e.g. the picture handed to sharing.
 */
public class ImageUtils {

	/**
	 * Writes the bitmap as PNG for a ".png" name, else as JPEG.
	 * 
	 * @param dirPath
	 *            directory ending with "/"
	 */
	public static void saveBitmap(String dirPath, String fileName, Bitmap bitmap) {
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			// The result of mkdirs is ignored; if the directory still does not exist, the stream
			// constructor throws, and the error is only logged.
			new File(dirPath).mkdirs();
			out = new FileOutputStream(dirPath + fileName);
			// Quality 100 is the highest JPEG setting; PNG is lossless and ignores the value.
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			Log.e("ImageUtils", "save " + dirPath + fileName, e);
		} finally {
			// Closing in finally releases the file handle even when compress fails or throws; a
			// failure to close is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing
				}
			}
		}
	}

	/**
	 * @return the bitmap, or null when the file is missing or no image
	 */
	public static Bitmap readBitmap(String dirPath, String fileName) {
		return BitmapFactory.decodeFile(dirPath + fileName);
	}
}
