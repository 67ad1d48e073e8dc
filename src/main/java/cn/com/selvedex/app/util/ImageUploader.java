/*
 * Sends a saved photo to the image upload endpoint and, when the server accepts it, writes the
 * returned name onto the RemoteImage that was the view's tag when the upload began. Only that
 * captured object is changed, never the view's current tag, so a photo picked later and tagged
 * anew is not overwritten by an earlier upload's result.
 */
package cn.com.selvedex.app.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.net.RemoteImageResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * Uploads a picked photo. The caller has saved it in getFilesDir() (totem.util.ImageUtils) and
 * tagged its ImageView with a RemoteImage without a name; the name the server gives the image is
 * put on that RemoteImage, which lets the screen save.
 */
public class ImageUploader {

	public static void uploadImage(final Activity activity, String fileName, int viewId) {
		// A missing view leaves image null; the upload still runs, but the returned name is
		// dropped.
		View view = activity.findViewById(viewId);
		// The tag of this upload: a photo picked again in the meantime has a tag of its own.
		final RemoteImage image = view == null ? null : (RemoteImage) view.getTag();

		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(activity.getFilesDir(), fileName));
		} catch (FileNotFoundException e) {
			Log.e("ImageUploader", fileName, e);
			// When the file is missing, the upload ends here with only a log entry, and the tag
			// keeps no name.
			return;
		}
		HttpClient.post("/upload/image", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				RemoteImageResponse response = JSONParser.fromJson(responseString, RemoteImageResponse.class);
				// A reply that fails to parse or reports failure leaves the name unset, so the
				// screen cannot save until another upload succeeds.
				if (response != null && response.isSuccess(activity) && image != null) {
					image.setName(response.getData().getName());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network or HTTP failure only shows a toast; the name stays unset.
				Toast.makeText(activity, R.string.network_or_server_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
