/*
 * Base activity giving subclasses toasts, one reusable loading dialog, keyboard hiding and a small
 * store of Parcelable values by key. Each key is a file named key plus ".parcel" under
 * getFilesDir(). The public read and write methods build or consume a Parcel and pass it through
 * readParcel and writeParcel, which move its marshalled bytes to and from that file. A value
 * written by writeParcelable must be read with readParcelable, and a list with the List pair,
 * because the two pairs lay out the Parcel differently.
 */
package totem.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.com.selvedex.app.R;

/**
 * 所有界面的基类：提示、加载框、键盘，以及一个按名字保存的小缓存
 */
public class BaseActivity extends Activity {
	protected Context context = this;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Created on the first showLoading and then reused; it cannot be cancelled, so only
	 * hiddenLoadingView closes it.
	 */
	private ProgressDialog loadingDialog;

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the activity's
		// window.
		hiddenLoadingView();
		super.onDestroy();
	}

	public View findView(int id) {
		return findViewById(id);
	}

	/**
	 * 布局里 android:onClick="onBackClick" 的返回按钮
	 */
	public void onBackClick(View v) {
		finish();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	public void showLoading() {
		showLoading(R.string.totem_loading);
	}

	public void showLoading(int resId) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
		}
		// The message is set on every call, so a call made while the dialog is showing only
		// changes its text.
		loadingDialog.setMessage(getString(resId));
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hiddenLoadingView() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void hiddenKeyboard() {
		// The keyboard is hidden through the focused view's window token; with nothing focused, no
		// call is made.
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 读出 writeParcelable 按 key 存下的对象，没有时为 null
	 */
	public <T extends Parcelable> T readParcelable(String key, Class<T> clazz) {
		Parcel parcel = readParcel(key);
		if (parcel == null) {
			return null;
		}
		try {
			return parcel.readParcelable(clazz.getClassLoader());
		} finally {
			// readParcel hands over a newly obtained Parcel, so it is recycled here once read.
			parcel.recycle();
		}
	}

	/**
	 * 按 key 存下对象；null 清除
	 */
	public void writeParcelable(String key, Parcelable value) {
		if (value == null) {
			writeParcel(key, null);
			return;
		}
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(value, 0);
		// writeParcel recycles the parcel, so it must not be used after this call.
		writeParcel(key, parcel);
	}

	/**
	 * 读出 writeParcelableList 按 key 存下的列表，没有时为空列表
	 */
	@SuppressWarnings("unchecked")
	public <T extends Parcelable> List<T> readParcelableList(String key, Class<T> clazz) {
		Parcel parcel = readParcel(key);
		if (parcel == null) {
			return new ArrayList<T>();
		}
		try {
			// readArrayList uses the class loader to rebuild each item; the cast to List<T> is
			// unchecked.
			return parcel.readArrayList(clazz.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	public <T extends Parcelable> void writeParcelableList(String key, List<T> list) {
		if (list == null) {
			writeParcel(key, null);
			return;
		}
		Parcel parcel = Parcel.obtain();
		parcel.writeList(list);
		writeParcel(key, parcel);
	}

	private File cacheFile(String key) {
		return new File(getFilesDir(), key + ".parcel");
	}

	private Parcel readParcel(String key) {
		File file = cacheFile(key);
		// A missing file means nothing is stored; IO errors below also give null.
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] bytes;
			try {
				bytes = new byte[(int) file.length()];
				int read = 0;
				// read may return fewer bytes than asked for, so it loops; at end of stream the
				// remaining bytes stay zero.
				while (read < bytes.length) {
					int n = in.read(bytes, read, bytes.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
			} finally {
				in.close();
			}
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(bytes, 0, bytes.length);
			// unmarshall leaves the position at the end of the data, so it is rewound before
			// callers read.
			parcel.setDataPosition(0);
			return parcel;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void writeParcel(String key, Parcel parcel) {
		File file = cacheFile(key);
		if (parcel == null) {
			file.delete();
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parcel is recycled whether the write succeeds or fails.
			parcel.recycle();
		}
	}
}
