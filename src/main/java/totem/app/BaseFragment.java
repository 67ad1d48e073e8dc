/*
 * Base fragment that keeps the activity it is attached to as its context for toasts, and hands
 * JSON list files to FileUtils.
 */
package totem.app;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import totem.util.FileUtils;

/**
 * 所有 Fragment 的基类
 */
public class BaseFragment extends Fragment {
	protected Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// context stays null until attach, so showToast works only on an attached fragment.
		context = activity;
	}

	public void showToast(int resId) {
		showToast(context.getString(resId));
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 关闭加载框。Fragment 都不开加载框（也没有 showLoading），所以这里没有要关的。
	 */
	public void hiddenLoadingView() {
	}

	/**
	 * The context parameter, not the field, picks getFilesDir(); an existing file of that name is
	 * overwritten.
	 */
	public void writeListToJsonFile(Context context, String fileName, List<?> list) {
		FileUtils.writeListToJsonFile(context, fileName, list);
	}
}
