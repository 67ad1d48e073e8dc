/*
 * Lets a screen pick a picture from the system gallery and turn it into a size-limited Bitmap.
 * pickImage starts the picker, and the subclass's onActivityResult passes the answer to
 * imagePickerResult. That method decodes the picked content twice, first for its size only and
 * then subsampled, and finally scales the result down. deletePhotoPrompts asks for confirmation,
 * then deletePhoto resets the ImageView.
 */
package totem.app;

import java.io.IOException;
import java.io.InputStream;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import cn.com.selvedex.app.R;

/**
 * 从系统相册选图的界面基类。请求码用选中图片要放进的 ImageView 的 id。
 */
public class PhotoPickerActivity extends BaseActivity {

	public void pickImage(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 读出选中的图片，长边缩到不超过 maxSize
	 * 
	 * @return 图片；没有选中或读不出时为 null
	 */
	public Bitmap imagePickerResult(int requestCode, int resultCode, Intent data, int maxSize) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(uri, options);
			// 先按 2 的幂取样，少占内存，再精确缩放
			int longer = Math.max(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample size while the sampled long side stays at least maxSize. For a
			// 4000-pixel side and maxSize 800, a size of 2 gives 2000 and 4 gives 1000, but 8
			// would give 500, so 4 is used and the 1000 is scaled to 800. If the bounds pass
			// failed, longer is -1 and the loop does not run.
			while (longer / (options.inSampleSize * 2) >= maxSize) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(uri, options);
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			longer = Math.max(width, height);
			if (longer > maxSize) {
				float scale = (float) maxSize / longer;
				// A side that would truncate to 0 is kept at 1, since createScaledBitmap rejects
				// sizes of zero or less.
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
						Math.max(1, (int) (height * scale)), true);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		// A new stream is opened for each pass because the bounds pass used up the previous one.
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * 确认后删除 viewId 上的图片
	 */
	public void deletePhotoPrompts(final int viewId, final int defaultResId) {
		new AlertDialog.Builder(this).setMessage(R.string.totem_delete_photo_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePhoto(viewId, defaultResId);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * 把 viewId 的 ImageView 恢复成默认图片，并清掉它的 tag
	 */
	protected void deletePhoto(int viewId, int defaultResId) {
		ImageView imageView = (ImageView) findView(viewId);
		if (imageView != null) {
			imageView.setImageResource(defaultResId);
			imageView.setTag(null);
		}
	}
}
