/*
 * Drives the Me tab of MainActivity, the feedback, about and terms screens, the WeChat
 * registration broadcast and the QR scanner under Robolectric, against one in-process backend
 * started once for the whole class. Most tests click a view and then call opened, which takes the
 * next intent from Robolectric's queue of started activities and checks its target class. meTab
 * switches MainActivity to the Me tab and returns the UserHomeFragment's view. Because the backend
 * is static, rows a test adds stay visible to later tests in this class.
 */
package cn.com.selvedex.app;

import static cn.com.selvedex.app.AccountTest.click;
import static cn.com.selvedex.app.AccountTest.start;
import static cn.com.selvedex.app.AccountTest.text;
import static cn.com.selvedex.app.AccountTest.type;
import static cn.com.selvedex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Collections;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.selvedex.app.activity.AboutActivity;
import cn.com.selvedex.app.activity.BikeListActivity;
import cn.com.selvedex.app.activity.CreditLimitActivity;
import cn.com.selvedex.app.activity.FeedBackActivity;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.activity.MainActivity;
import cn.com.selvedex.app.activity.MyFinanceListActivity;
import cn.com.selvedex.app.activity.MyOrderListActivity;
import cn.com.selvedex.app.activity.ProfileActivity;
import cn.com.selvedex.app.activity.ScanActivity;
import cn.com.selvedex.app.activity.StoreListActivity;
import cn.com.selvedex.app.activity.TermisServiceActivity;
import cn.com.selvedex.app.fragment.UserHomeFragment;
import device.CameraFrames;

/** The Me tab, feedback, terms, the WeChat receiver and the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Runs after every test so that work queued by one test is not left for the next one to see.
     */
    @After
    public void drain() {
        TestSupport.drain();
    }

    /**
     * Shared by every test and started once in backend(), so a row added here, such as order 9001,
     * is still in its table when later tests run.
     */
    private static Backend backend;

    @BeforeClass
    public static void backend() {
        backend = TestSupport.startBackend();
    }

    // ---- the Me tab

    @Test
    public void meTabLoggedOutOffersLoginAndFeedback() {
        // No TestSupport.login call comes first, so the tab is built logged out: the name shows
        // the logged-out label and the identification block is GONE.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View me = meTab(main);
        assertEquals("未登录", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.user_auth).getVisibility());
        me.findViewById(R.id.login).performClick();
        Intent login = opened(main, LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The feedback entry is found by position, as the last child of grid_content, so adding a
        // cell after it would make this click open something else.
        lastChild((ViewGroup) me.findViewById(R.id.grid_content)).performClick();
        opened(main, FeedBackActivity.class);
    }

    @Test
    public void meTabShowsTheUserAndOrderCountAndOpensItsRows() {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", 9001);
        order.addProperty("user_id", 1);
        backend.table("orders").add(order);
        // The expected count is read back from the table rather than fixed, because the shared
        // backend may already hold other orders for user 1; for example, two seeded orders plus
        // 9001 means the label must read "3单".
        long orders = backend.table("orders").stream().filter(o -> o.get("user_id").getAsLong() == 1).count();
        TestSupport.login("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View me = meTab(main);
        TextView count = me.findViewById(R.id.order_count);
        // The order count arrives from the backend after the tab is shown, so the test polls
        // instead of reading it once.
        waitFor(() -> (orders + "单").equals(count.getText().toString()));
        assertEquals("骑行者小王", ((TextView) me.findViewById(R.id.name)).getText().toString());
        ImageView badge = me.findViewById(R.id.iv_userhome_identification);
        // The badge is checked by the resource id its drawable was created from, which shows the
        // logged-in user is displayed as identified.
        assertEquals(R.drawable.identification, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // Each click is followed by opened before the next click, because opened consumes one
        // queued intent; skipping a check would make every later assertion read the wrong intent.
        me.findViewById(R.id.profile).performClick();
        assertTrue(opened(main, ProfileActivity.class).getBooleanExtra("fromUserHome", false));
        me.findViewById(R.id.feedback).performClick();
        opened(main, FeedBackActivity.class);
        me.findViewById(R.id.iv_homefragent_creditlimit).performClick();
        opened(main, CreditLimitActivity.class);
        me.findViewById(R.id.home_my_order).performClick();
        // The two order lists share MyOrderListActivity and differ only by user_type: 0 for my
        // orders, 1 for rent orders.
        assertEquals(0, opened(main, MyOrderListActivity.class).getIntExtra("user_type", -1));
        me.findViewById(R.id.rent_order_list).performClick();
        assertEquals(1, opened(main, MyOrderListActivity.class).getIntExtra("user_type", -1));
        me.findViewById(R.id.store).performClick();
        opened(main, StoreListActivity.class);
        me.findViewById(R.id.bike).performClick();
        opened(main, BikeListActivity.class);
        me.findViewById(R.id.account).performClick();
        opened(main, MyFinanceListActivity.class);

        me.findViewById(R.id.bt_share_to).performClick();
        // Sharing goes through a chooser, so the real share intent is unwrapped from its
        // EXTRA_INTENT before its text is checked.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.user_home_share_sub_title)));

        me.findViewById(R.id.rentBikeClick).performClick();
        // This row starts no activity; it switches MainActivity to the rent tab, which is seen
        // through tab_rent becoming selected.
        assertTrue(main.findViewById(R.id.tab_rent).isSelected());
    }

    @Test
    public void meTabBuiltLoggedOutOrOfflineShowsTheUserWhenResumedLoggedIn() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored after the offline pass clears
        // it.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Runs twice: on the first pass the tab is built with the network up, on the second with
        // no active network. In both passes the login happens only after the tab is built, and the
        // pause and resume must then bring in the user's name.
        for (boolean offline : new boolean[]{false, true}) {
            if (offline) {
                shadowOf(connectivity).setActiveNetworkInfo(null);
            }
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            meTab(main.get());
            TestSupport.login("13800000001");
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Restoring the network before pause and resume makes the resume, not the build, the
            // point where the logged-in name has to appear.
            main.pause().resume();
            // meTab is called again inside the poll so each check reads the current
            // UserHomeFragment view, and the name may come from the backend after the resume
            // returns.
            waitFor(() -> "骑行者小王".equals(((TextView) meTab(main.get()).findViewById(R.id.name)).getText().toString()));
        }
    }

    @Test
    public void meTabScanButtonOpensScanWithoutHistory() {
        // the code hides the scan button for a logged-in user; its click still opens the scanner
        TestSupport.login("13800000003");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        meTab(main).findViewById(R.id.home_quick_mark).performClick();
        Intent scan = opened(main, ScanActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps the scanner out of the back stack once the user leaves
        // it.
        assertTrue((scan.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    // ---- feedback

    @Test
    public void feedbackIsSentAndStored() {
        FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
        // The text is padded with spaces on both sides, and the stored feedback must equal the
        // trimmed text.
        type(feedback, R.id.opinion, "  车座可以再软一点  ");
        click(feedback, R.id.account_feedback_send);
        // The success toast appears only after the backend replies, so it is polled for.
        waitFor(() -> feedback.getString(R.string.send_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.table("feedbacks").stream()
                .anyMatch(f -> f.get("content").getAsString().equals("车座可以再软一点")));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
        // Text made only of spaces counts as empty: the alert toast appears right away and the
        // send button stays clickable so the user can try again.
        type(feedback, R.id.opinion, "   ");
        click(feedback, R.id.account_feedback_send);
        assertEquals(feedback.getString(R.string.feedback_edit_alert_a), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.findViewById(R.id.account_feedback_send).isClickable());
    }

    @Test
    public void feedbacksAboutOpensAboutWithNameAndVersion() {
        FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
        click(feedback, R.id.navi_right_about);
        // The captured intent is handed to start, so AboutActivity is launched exactly as
        // FeedBackActivity asked.
        AboutActivity about = start(AboutActivity.class, opened(feedback, AboutActivity.class));
        assertEquals(about.getString(R.string.app_name), text(about, R.id.account_about_name));
        assertEquals("版本 1.0", text(about, R.id.account_about_version));
    }

    // ---- terms, WeChat registration, scan

    @Test
    public void termsAgreeAndClose() {
        TermisServiceActivity terms = Robolectric.setupActivity(TermisServiceActivity.class);
        assertEquals("服务条款", text(terms, R.id.navi_title));
        // Pressing the button before the checkbox is ticked must leave the screen open; only after
        // ticking does the same press finish it.
        click(terms, R.id.btn_termservice);
        assertFalse(terms.isFinishing());
        click(terms, R.id.cb_termservice);
        assertTrue(((CheckBox) terms.findViewById(R.id.cb_termservice)).isChecked());
        click(terms, R.id.btn_termservice);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void appRegisterRegistersWithWeChatOnItsBroadcast() {
        // Clearing the recorded registrations first makes the list below hold only what this
        // broadcast caused, so exactly one app id is expected.
        WXAPIFactory.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The broadcast is delivered to its receiver only when queued work runs, which idle does.
        TestSupport.idle();
        assertEquals(Collections.singletonList("YOUR_WECHAT_APP_ID"), WXAPIFactory.getRegisteredAppIds());
    }

    @Test
    public void scanDecodesTheQrCodeInFrontOfTheCamera() throws Exception {
        String text = "http://www.bikerent.example/bar_code?content=A1B2";
        // The text is encoded into a 200 by 200 module matrix, and each set module is painted as
        // an opaque black pixel and each other one as white, giving a picture a camera frame could
        // hold.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The scanner reads this frame; the finally block sets it back to null so later tests do
        // not decode a leftover picture.
        CameraFrames.setFrame(picture);
        try {
            assertEquals(text, text(Robolectric.setupActivity(ScanActivity.class), R.id.account_scan_result));
        } finally {
            CameraFrames.setFrame(null);
        }
    }

    // ---- helpers

    private static View meTab(MainActivity main) {
        // Clicking tab_me first makes sure the UserHomeFragment is attached before the fragment
        // list is searched; if it is not there, the test fails with an AssertionError.
        main.findViewById(R.id.tab_me).performClick();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserHomeFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    private static Intent opened(android.app.Activity from, Class<?> type) {
        // Takes the next queued intent, so calls must match the order of the clicks; when nothing
        // was started the result is null and the test fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View lastChild(ViewGroup group) {
        // For an empty group the index is -1, so the result is null and the caller's click fails.
        return group.getChildAt(group.getChildCount() - 1);
    }
}
