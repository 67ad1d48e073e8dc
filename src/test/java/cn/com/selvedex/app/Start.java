/*
 * Runs the app's launch under Robolectric against a backend started on the test port, then reports
 * what the user would see. The splash activity runs until the city code is known, and the looper
 * clock is then advanced so the splash starts its next activity. MainActivity is built from that
 * intent and given a few real seconds for its network replies. Its visible texts are printed, and
 * its window is drawn into a 480×800 PNG.
 */
package cn.com.selvedex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.com.selvedex.app.activity.MainActivity;
import cn.com.selvedex.app.activity.SplashActivity;

/**
 * The start (see README): the stand-in backend, then the launcher activity in Robolectric. Prints
 * the activity shown and its visible texts, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("Shown: " + splash.get().getClass().getSimpleName());
        // waitFor keeps idling the main looper, so HTTP callbacks from background threads run; it
        // throws if no city code arrives within 10 s.
        TestSupport.waitFor(() -> Application.getCityInfo().getCityCode() != null);
        // This advances Robolectric's clock by 3 s, so that tasks the splash posted with a delay
        // run; before that it has started nothing, as LaunchTest asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.get().isFinishing() + ", starts " + next.getComponent().getShortClassName());
        // Building from the splash's own intent gives MainActivity whatever extras the splash put
        // in it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // lets the first tab's lists arrive from the backend
        long until = System.currentTimeMillis() + 3000;
        // The condition depends only on wall-clock time, so this idles the looper every 10 ms for
        // 3 real seconds, well within waitFor's 10 s limit.
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Shown: " + main.getClass().getSimpleName());
        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Visible texts:" + texts);
        // Views must be measured and laid out before draw gives them any size; EXACTLY forces the
        // decor view to 480×800 whatever display Robolectric reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target/ is missing, FileOutputStream
        // throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Walks the tree depth-first in child order, one indented line per non-empty TextView; a view
     * that is INVISIBLE or GONE is skipped with its whole subtree, so hidden children never
     * appear.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
