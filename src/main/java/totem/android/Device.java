/*
 * Returns the platform ANDROID_ID, or, when that is null or empty, a random UUID made once and
 * kept in private preferences, so later calls return the same value.
 */
package totem.android;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class Device {
	/**
	 * 设备标识：ANDROID_ID；取不到时用一个保存在本地的 UUID
	 */
	public static String getUniqueIdentifier(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("totem_device", Context.MODE_PRIVATE);
		id = prefs.getString("uuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit() writes synchronously, so the value is stored before it is returned.
			prefs.edit().putString("uuid", id).commit();
		}
		return id;
	}
}
