package totem.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerActivityTest {

	@Test
	public void pickedImageComesBackScaled() {
		PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
		int viewId = 0x7f0a0001; // request codes are view ids
		activity.pickImage(viewId);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(viewId, request.requestCode);
		assertEquals("image/*", request.intent.getType());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real PNG is encoded here so the activity has to decode actual image bytes; NATIVE
		// graphics mode makes this work.
		Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver returns these bytes for the URI, so opening it yields the encoded
		// 3000×2000 image.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));

		Bitmap bitmap = activity.imagePickerResult(viewId, Activity.RESULT_OK, new Intent().setData(uri), 1024);
		assertEquals(1024, bitmap.getWidth());
		// The longer side becomes 1024, and the height is 2000 × 1024 / 3000 = 682.67, truncated
		// to 682.
		assertEquals(682, bitmap.getHeight());
	}
}
