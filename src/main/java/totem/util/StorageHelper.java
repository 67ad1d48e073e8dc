package totem.util;

import android.os.Environment;

/**
 * 应用程序在SD卡上读写的时候，必须检查媒体是否存在或者是否是只读的。
 * 虽然SD卡被认为是Android系统中相对稳定的，但是用户可以在不卸载SD卡的情况下取出它。这会
 * 引发系统的媒体移除，所以在访问SD卡首先务必得检查可用性
 *
 */
public class StorageHelper {

	private boolean available;
	private boolean writeable;

	/**
	 * The state is read again on every query, because the card can be removed at any time. The
	 * fields only hold the latest result.
	 */
	private void checkStorage() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			writeable = true;
			available = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			available = true;
			writeable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			writeable = false;
			available = false;
		}
	}

	/**
	 * 检查是外部存储器(SD)是否可用
	 * 
	 * @return 可用返回true 否则返回false
	 */
	public boolean isExternalStorageAvailable() {
		checkStorage();
		return available;
	}

	/**
	 * 检查外部存储器(SD)是否可写入
	 * 
	 * @return 可写入返回true 否则返回false
	 */
	public boolean isExternalStorageWriteable() {
		checkStorage();
		return writeable;
	}

	/**
	 * 检查是外部存储器(SD)是否可用并且可写
	 * 
	 * @return 可用可写返回true 否则返回false
	 */
	public boolean isExternalStorageAvailableAndWriteable() {
		checkStorage();
		// This gives the same result as writeable alone, since writeable is only set true in the
		// branch that also sets available.
		return available && writeable;
	}

}
