/*
 * Writes a Bitmap as a quality-90 JPEG into getFilesDir() and returns compress's result; a null
 * bitmap or any IO error, including one on close, gives false.
 */
package totem.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtils {
	/**
	 * 把图片以 JPEG 存到应用私有目录（getFilesDir()）下的 fileName
	 * 
	 * @return 保存成功返回 true
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
