/*
 * Lists the names of the files in the app's private files directory: getFileDirPath gives its
 * path, and getFileNameList reads a directory's entries.
 */
package cn.com.selvedex.app.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's private files (areas.json, userInfo.json, saved images...).
 */
public class CleanCache {

	public static String getFileDirPath(Context context) {
		return context.getFilesDir().getPath();
	}

	public static List<String> getFileNameList(String dirPath) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so the method
		// then returns an empty list instead of failing.
		if (files != null) {
			for (File file : files) {
				names.add(file.getName());
			}
		}
		return names;
	}
}
