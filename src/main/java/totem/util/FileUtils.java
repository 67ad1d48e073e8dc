/*
 * Reads and writes Gson JSON files in getFilesDir() and reads text from assets, always as UTF-8.
 * Failures are printed, then a write does nothing more and a read returns null, so callers must
 * handle null.
 */
package totem.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 应用私有目录（getFilesDir()）下的 JSON 文件，以及 assets 的读取
 */
public class FileUtils {

	public static boolean exists(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName).exists();
	}

	public static void writeListToJsonFile(Context context, String fileName, List<?> list) {
		writeObjectToJsonFile(context, fileName, list);
	}

	public static void writeObjectToJsonFile(Context context, String fileName, Object object) {
		try {
			// Creates the file, or overwrites an existing one of that name.
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), fileName)), "UTF-8");
			try {
				new Gson().toJson(object, writer);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 文件里的对象，文件不存在或无法解析时为 null
	 */
	public static <T> T readObjectFromJsonFile(Context context, String fileName, Class<T> clazz) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				// Gson's parse errors are caught along with IO errors, so a malformed file also
				// reads as null.
				return new Gson().fromJson(reader, clazz);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return assets 下文件的文本内容，读不到时为 null
	 */
	public static String readAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
				// character split across two 4096-byte reads still decodes correctly.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
