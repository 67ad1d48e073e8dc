/*
 * Starts the push SDK for the given context through its singleton manager; the class defines no
 * receiving methods of its own.
 */
package cn.com.selvedex.app.push;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 推送：登录后启动推送服务
 */
public class GeituiPushReceiver {

	public static void init(Context context) {
		PushManager.getInstance().initialize(context);
	}
}
