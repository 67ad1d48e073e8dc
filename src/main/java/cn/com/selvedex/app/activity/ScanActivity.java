/*
 * Takes one camera frame when the screen is created, shows it, and runs a single QR decode over
 * its pixels. The decoded text, or a none-found message, goes into the result label. There is no
 * retry; reopening the screen takes a new frame.
 */
package cn.com.selvedex.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvedex.app.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import device.CameraFrames;
import totem.app.BaseActivity;

/**
 * 扫一扫：取相机的一帧，识别其中的二维码并显示内容
 */
public class ScanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		Bitmap frame = CameraFrames.takeFrame();
		TextView result = (TextView) findView(R.id.account_scan_result);
		// Without a frame, both the image and the result label keep their layout content.
		if (frame == null) {
			return;
		}
		((ImageView) findView(R.id.account_scan_frame)).setImageBitmap(frame);
		String text = decode(frame);
		result.setText(text != null ? text : getString(R.string.account_scan_none));
	}

	/**
	 * 识别图中的二维码，没有时为 null
	 */
	private String decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// One packed ARGB int is needed per pixel, as getPixels fills them; a 640×480 frame needs
		// 307200 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		try {
			// QRCodeReader looks only for QR codes, so other barcode formats are reported as none.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// ReaderException covers a code not being found as well as checksum and format errors,
			// and all of them are shown as none.
			return null;
		}
	}
}
