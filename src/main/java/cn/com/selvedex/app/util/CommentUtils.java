/*
 * Collects static helpers for toasts, dp conversion, the network check and boolean flags, plus an
 * abstract base for dialogs. Toasts use the Application instance, so code holding no activity can
 * show them. All flags live in one private preferences file. The dialog methods are instance
 * methods that call back into the subclass's confirmListener or cancelListener when a button is
 * pressed.
 */
package cn.com.selvedex.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;

/**
 * Shared helpers: toasts without a Context, dp conversion, the network check, simple flags and
 * confirmation dialogs. For a dialog, make an anonymous subclass whose confirmListener and
 * cancelListener say what the buttons do, then call commenDialog or commenDialog2 on it.
 * 
 * No method here may be named startActivity, finish, getString or logout, nor take showToast with
 * one argument: the anonymous subclasses call those of their activity unqualified.
 */
public abstract class CommentUtils {

	/**
	 * Every flag shares this one preferences file, so renaming it would reset every stored flag to
	 * its default of true.
	 */
	private static final String PREFS_NAME = "comment";

	/**
	 * A dialog being shown by CreateDealActivity; null when none is.
	 */
	public static AlertDialog.Builder builder;

	/**
	 * 确认按钮
	 */
	public abstract void confirmListener();

	/**
	 * 取消按钮
	 */
	public abstract void cancelListener();

	public static void showToast(String msg, int duration) {
		Toast.makeText(Application.getInstance(), msg, duration).show();
	}

	public static int dip2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
		// 0.5 = 8.0, which becomes 8 rather than 7.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 判断网络是否可用，不可用时提示
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean available = NetworkUtils.isNetworkConnected(context);
		if (!available) {
			// The toast is shown here, so a caller only needs to stop when false comes back.
			showToast(context.getString(R.string.network_disable), Toast.LENGTH_SHORT);
		}
		return available;
	}

	/**
	 * A flag kept across launches; true until set otherwise.
	 */
	public static boolean commenGet(String key) {
		return preferences().getBoolean(key, true);
	}

	public static void commenSpPut(String key, boolean value) {
		// apply writes to disk in the background but updates the in-memory values at once, so a
		// commenGet right after this already sees the new value.
		preferences().edit().putBoolean(key, value).apply();
	}

	private static SharedPreferences preferences() {
		return Application.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A message with one button that only closes it.
	 */
	public static void commenDialog_Simple(Context context, String msg, String okText) {
		new AlertDialog.Builder(context).setTitle(R.string.app_tip).setMessage(msg)
				.setPositiveButton(okText, null).show();
	}

	/**
	 * A message with a confirm button (confirmListener) and a cancel button (cancelListener).
	 */
	public void commenDialog(Context context, String msg, String confirmText, String cancelText) {
		new AlertDialog.Builder(context).setTitle(R.string.app_tip).setMessage(msg)
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmListener();
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelListener();
					}
				}).show();
	}

	/**
	 * A message with one button that calls confirmListener.
	 */
	public void commenDialog2(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle(R.string.app_tip).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmListener();
					}
				}).show();
	}
}
