/*
 * Shows one full-screen, center-cropped picture as the whole content view, then calls the
 * subclass's splashFinish() from a main-thread handler after the delay; destroying the activity
 * first cancels that pending call.
 */
package totem.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * A splash screen: shows one picture for some seconds, then calls splashFinish().
 */
public abstract class SplashBaseActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            splashFinish();
        }
    };

    public void showSplash(int drawableRes, int seconds) {
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(drawableRes);
        setContentView(image);
        // seconds is widened to long before multiplying, so 3 gives a 3000 ms delay.
        handler.postDelayed(finisher, seconds * 1000L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(finisher);
        super.onDestroy();
    }

    public abstract void splashFinish();
}
