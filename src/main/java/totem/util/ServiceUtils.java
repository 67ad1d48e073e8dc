/*
 * Hands calls, text messages and web addresses to other apps through chooser intents started from
 * the given context.
 */
package totem.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 直接调用第三方应用处理接口
 * 
 * 
 */
public class ServiceUtils {
	public static void dial(Context context, String phoneNumber) {
		// ACTION_DIAL only fills in the number in the dialer, and the user must still place the
		// call.
		context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)),
				null)); // 调用拨号功能
	}

	public static void sendMessage(Context context, String phoneNumber, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNumber, null));
		intent.putExtra("sms_body", message);
		context.startActivity(Intent.createChooser(intent, null)); // 调用短信功能
	}

	public static void viewUrl(Context context, String webUrl) {
		// String.valueOf turns a null URL into the text "null" before it is parsed.
		context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(webUrl))),
				null)); // 调用浏览器功能
	}
}
