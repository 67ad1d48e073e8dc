/*
 * Robolectric tests that drive the order screens against a backend started afresh for each test,
 * with the renter logged in by setUp. Helpers build orders through the backend's own routes as a
 * chain: order creates one, paid pays it, and finished has the shop pick it up and take it back.
 * The tests then open activities, wait with TestSupport.waitFor for replies that arrive
 * asynchronously, and check views, started intents, toasts and the order's status in the backend
 * table. The shared state is Backend.current() and the logged-in user, so a helper that switches
 * to SHOP changes who every later call runs as.
 */
package cn.com.selvedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.selvedex.app.activity.BikeReturnActivity;
import cn.com.selvedex.app.activity.BillDetailActivity;
import cn.com.selvedex.app.activity.DealConfirmActivity;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.activity.MainActivity;
import cn.com.selvedex.app.activity.MyOrderListActivity;
import cn.com.selvedex.app.activity.PayActivity;
import cn.com.selvedex.app.activity.RentOrderDetialActivity;
import cn.com.selvedex.app.activity.RepealOrderActivity;
import cn.com.selvedex.app.activity.UserAppraiseActivity;
import cn.com.selvedex.app.fragment.MyOrderListFragment;
import cn.com.selvedex.app.model.OrderList;
import cn.com.selvedex.app.net.OrderDetialResponse;
import totem.util.JSONParser;
import totem.widget.PullToRefreshListView;

/**
 * The orders tab and an order's life: lists, detail, pick-up, return, cancel, bill, appraisal.
 * Orders are made through the backend's own routes (renter 13800000001, at the shops of
 * 13800000002) and moved on through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Runs after every test, so whatever TestSupport.drain settles is settled before the next
     * test's setUp starts a new backend.
     */
    @After
    public void drain() {
        TestSupport.drain();
    }

    /**
     * RENTER creates, pays and cancels orders; SHOP is logged in for verify_code pick-up and
     * return and for the shop-side list and detail.
     */
    private static final String RENTER = "13800000001", SHOP = "13800000002";
    /**
     * Orders start and end at midnight of today in this zone, so the rental day does not depend on
     * the JVM's default zone.
     */
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    @Before
    public void setUp() {
        // Backend first, then login, because login itself goes through the backend that was just
        // started.
        TestSupport.startBackend();
        TestSupport.login(RENTER);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject call(String path, Object... keysAndValues) {
        // Every route reply here is read as a JsonObject; the callers pick what they need out of
        // its data member.
        return TestSupport.call(path, JsonObject.class, keysAndValues);
    }

    /** A new unpaid order (10) of the renter for today. */
    private static long order(int bikeId) {
        // Midnight today in ZONE as epoch millis, used for both start and end; the bill test
        // expects this one-day span to read 1天.
        long today = LocalDate.now(ZONE).atStartOfDay(ZONE).toInstant().toEpochMilli();
        JsonObject reply = call("/order/create", "bike_id", bikeId, "amount", 1, "start_time", today, "end_time", today);
        // The new order's id is read from data.order_id of the create reply, so a reply without
        // data fails here with an exception.
        return reply.getAsJsonObject("data").get("order_id").getAsLong();
    }

    /** Paid through the provider's notice (20). */
    private static long paid(int bikeId) {
        long id = order(bikeId);
        // Payment is asked for first and then confirmed by the provider-style notice keyed on
        // out_trade_no equal to the order id; both steps are needed for the order to reach 20.
        call("/payment/pay", "order_id", id, "pay_type", 10);
        call("/payment/notify", "method", "alipay", "out_trade_no", id);
        return id;
    }

    /** Picked up and returned at the shop (90); the renter is logged in again. */
    private static long finished(int bikeId) {
        long id = paid(bikeId);
        // verify_code is done as the shop, so the logged-in user is switched before and restored
        // after.
        TestSupport.login(SHOP);
        // Action 10 is pick-up and must come before action 20, the return, which
        // pickUpAndReturnAreRefusedInTheWrongState shows being refused in the wrong state.
        call("/order/verify_code", "order_id", id, "action", 10);
        call("/order/verify_code", "order_id", id, "action", 20);
        TestSupport.login(RENTER);
        return id;
    }

    private static int status(long id) {
        // Reads the status straight from the backend's orders table, so asserts see the server's
        // state and not what a screen shows.
        return Backend.current().find("orders", "order_id", id).get("status").getAsInt();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass makes the given intent point at the activity, which changes the caller's
        // intent; setup runs create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static RentOrderDetialActivity detail(long id) {
        RentOrderDetialActivity a = start(RentOrderDetialActivity.class, new Intent().putExtra("order_id", id));
        // An order number in the view means the detail reply has been bound, so visibility checks
        // after detail() see the loaded state and not the layout's defaults.
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.order_number)).length() > 0);
        return a;
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent next(Activity a, Class<?> type) {
        // getNextStartedActivity consumes the intent, so each call sees the next one started; with
        // none started the component lookup throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row position's view, bound by the list's adapter (position counts the refresh header). */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row without any layout; with one
        // refresh header, row(list, 0) asks the adapter for position 1.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static long rowId(ListView list, int position) {
        // Uses the same header offset as row, and the item must be an OrderList.
        return ((OrderList) list.getItemAtPosition(position + list.getHeaderViewsCount())).getOrder_id();
    }

    private static int rows(ListView list) {
        // For example, a count of 12 with one header and one footer gives 10 order rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static int badge(View row) {
        // Compares the resource id the badge drawable was created from, so tests check against
        // R.drawable ids rather than bitmaps.
        return shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId();
    }

    private static Fragment tab(MainActivity main) {
        Fragment tab = null;
        // The last MyOrderListFragment found wins; tab stays null if the orders tab was never
        // opened.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyOrderListFragment) {
                tab = f;
            }
        }
        return tab;
    }

    /** The list of page i of the orders tab. */
    private static PullToRefreshListView page(MainActivity main, int i) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; page 0 holds
        // running orders, page 1 finished ones, and a page not yet made gives a null fragment
        // here.
        Fragment page = tab(main).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_myorderlist_fragment + ":" + i);
        return (PullToRefreshListView) page.getView().findViewById(R.id.myorder_listView);
    }

    private static MainActivity ordersTab() {
        // A fresh MainActivity each time, so no list from an earlier test is reused.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_order).performClick();
        // Idling lets the tab's fragments and pager pages attach before tests look them up through
        // page().
        TestSupport.idle();
        return main;
    }

    private static void confirmDialog() {
        // Must run after the click that shows the dialog, as it takes the latest AlertDialog and
        // presses its positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // ---------------------------------------------------------------- 1. the orders tab

    @Test
    public void ordersTabLoggedOutAsksToLogIn() {
        // With no user the tab shows a prompt in place of the lists.
        Application.getInstance().setUser(null);
        MainActivity main = ordersTab();
        TextView prompt = main.findViewById(R.id.empty_content);
        assertEquals("亲，您还没登录，请点击登录吆！", prompt.getText().toString());
        prompt.performClick();
        Intent login = next(main, LoginActivity.class);
        // Login is opened with CLEAR_TOP set.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void ordersTabListsRunningAndFinishedOrdersAndRowsLeadOn() {
        // One finished and one unpaid order, so each page is expected to hold exactly one row.
        long done = finished(3);
        long unpaid = order(4);
        MainActivity main = ordersTab();
        TestSupport.waitFor(() -> rows(page(main, 0)) == 1 && rows(page(main, 1)) == 1);

        ListView underway = page(main, 0), complete = page(main, 1);
        // A positive width means the tab indicator was laid out.
        assertTrue(main.findViewById(R.id.iv_tab_myorderlist).getWidth() > 0); // the tab indicator
        View row = row(underway, 0);
        assertEquals(unpaid, rowId(underway, 0));
        assertEquals(R.drawable.orders_state_wait_pay, badge(row));
        assertEquals("骓驰折叠F8", text(row, R.id.brand_store_name));
        assertEquals(done, rowId(complete, 0));
        assertEquals(R.drawable.orders_state_finished, badge(row(complete, 0)));

        // performItemClick positions count the header, hence getHeaderViewsCount() as the first
        // row's position.
        underway.performItemClick(row, underway.getHeaderViewsCount(), 0);
        assertEquals(unpaid, next(main, RentOrderDetialActivity.class).getLongExtra("order_id", 0));
        // The right-hand icon of an unpaid row goes straight to payment, marked as coming from the
        // order detail.
        row.findViewById(R.id.iv_item_orderlist_right).performClick();
        Intent pay = next(main, PayActivity.class);
        assertEquals(unpaid, pay.getLongExtra("order_id", 0));
        assertTrue(pay.getBooleanExtra("from_order_detail", false));
    }

    @Test
    public void ordersTabPullsToRefreshAndLoadsMore() {
        // Eleven paid-then-cancelled orders, all at 40 and so on the running page, which loads ten
        // at a time: a full first page and one more.
        for (int i = 0; i < 11; i++) {
            long id = paid(3);
            call("/order/verify_code", "order_id", id, "action", 100); // cancelled after payment: 40
        }
        MainActivity main = ordersTab();
        PullToRefreshListView underway = page(main, 0);
        TestSupport.waitFor(() -> rows(underway) == 10);
        assertEquals(R.drawable.orders_state_wait_refund, badge(row(underway, 0)));

        // onScroll with the visible count equal to the total reports the bottom row as shown,
        // which asks for the next page.
        underway.onScroll(underway, 0, underway.getCount(), underway.getCount()); // the bottom shows
        TestSupport.waitFor(() -> rows(underway) == 11);

        // This order is created after both pages are in, so only a reload from page one can bring
        // it to the top.
        long fresh = order(4);
        underway.scrollListBy(-10000); // back at the top, then pull down
        TestSupport.idle();
        // A pull gesture of down at y 0, move to y 600, up; the list then reloads its first page,
        // which holds 10 rows with the newest order first, replacing the 11.
        underway.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        underway.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        underway.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
        TestSupport.waitFor(() -> rows(underway) == 10 && rowId(underway, 0) == fresh);
    }

    @Test
    public void ordersTabOpensTheFinishedPageWhenEveryOrderIsFinished() {
        // With only a finished order, the pager moves to page 1 by itself and page 0 stays empty.
        finished(3);
        MainActivity main = ordersTab();
        ViewPager pager = main.findViewById(R.id.vp_myorderlist_fragment);
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(0, rows(page(main, 0)));
    }

    @Test
    public void ordersTabLeftBeforeItsListsAnswerOrFail() {
        order(4);
        // The first round has the backend answering, the second has it stopped so the requests
        // fail.
        for (boolean fail : new boolean[]{false, true}) {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // Main's own start-up requests finish before the backend's monitor is taken.
            TestSupport.drain();
            Backend backend = Backend.current();
            if (fail) {
                backend.stop();
            }
            synchronized (backend) { // no answer before the app is gone
                c.get().findViewById(R.id.tab_order).performClick();
                TestSupport.idle();
                // The screens are destroyed while the backend's monitor is still held; the drain
                // below then delivers the answers or failures to screens that are gone, and the
                // test passes if nothing throws.
                c.pause().stop().destroy();
            }
            TestSupport.drain();
        }
    }

    @Test
    public void ordersTabBuiltOfflineShowsTheOrdersWhenRebuiltOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network while the tab is first built, so the order layout is hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = ordersTab();
        Fragment tab = tab(main);
        assertFalse(tab.getView().findViewById(R.id.ll_myorderlist).isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Detaching and attaching with commitNow rebuilds the fragment's view at once, after the
        // network is back, so the layout check runs again and now shows it.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertTrue(tab.getView().findViewById(R.id.ll_myorderlist).isShown());
    }

    /** Scrolls to the end twice: a full page with a lapsed order left out, the last full page, then no data. */
    private static void pageThrough(PullToRefreshListView list) {
        // Worked through the route below: the first page is ids 20 to 11, and 14 is lapsed and
        // left out, so 9 rows.
        TestSupport.waitFor(() -> rows(list) == 9);
        // Lets the first page's work finish before the end is reported, so the next request is
        // made only once.
        TestSupport.drain();
        // The next request carries last_id 11, so the server gives ids 10 to 1 and the list
        // reaches 19.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        TestSupport.waitFor(() -> rows(list) == 19);
        // Now last_id is 1, the loop on the server yields nothing, the reply has no data, and the
        // list must stay at 19 without failing.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        TestSupport.drain();
        assertEquals(19, rows(list));
    }

    @Test
    public void orderListsPageOnPastLapsedOrdersUntilTheServerHasNoMore() {
        // a server that lists lapsed orders (102): orders 20 to 1, 14 lapsed, and no data field past the last
        Backend.current().route("/order/list", r -> {
            // The same route serves every list and page here, paged by last_id and regardless of
            // the status asked for.
            JsonArray page = new JsonArray();
            // last_id 0 means the first page starts at 20; otherwise paging starts one below the
            // last id, at most 10 ids at a time and never below 1.
            for (long id = r.num("last_id") == 0 ? 20 : r.num("last_id") - 1; id > 0 && page.size() < 10; id--) {
                JsonObject o = new JsonObject();
                o.addProperty("order_id", id);
                o.addProperty("status", id == 14 ? 102 : 90);
                o.addProperty("brand_name", "捷安特");
                page.add(o);
            }
            // An empty page is answered with no data field at all, not an empty array.
            return Backend.ok(page.size() == 0 ? null : page);
        });
        MainActivity main = ordersTab();
        // The running page, the finished page and the standalone list each page through
        // independently.
        pageThrough(page(main, 0));
        pageThrough(page(main, 1));
        pageThrough((PullToRefreshListView) start(MyOrderListActivity.class, new Intent()).findViewById(R.id.myorder_listView));
    }

    // ---------------------------------------------------------------- 2. the status spinner

    @Test
    public void orderListFiltersByStatusSpinner() {
        long done = finished(3);
        long unpaid = order(4);
        MyOrderListActivity list = start(MyOrderListActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.myorder_listView);
        // Both orders are listed before any filter is chosen.
        TestSupport.waitFor(() -> rows(rows) == 2);

        Spinner spinner = list.findViewById(R.id.order_list_spinner);
        spinner.setSelection(1); // 待支付
        // Each spinner choice reloads the list with only the orders of that status.
        TestSupport.waitFor(() -> rows(rows) == 1 && rowId(rows, 0) == unpaid);
        spinner.setSelection(3); // 已完成
        TestSupport.waitFor(() -> rows(rows) == 1 && rowId(rows, 0) == done);

        rows.performItemClick(row(rows, 0), rows.getHeaderViewsCount(), 0);
        assertEquals(done, next(list, RentOrderDetialActivity.class).getLongExtra("order_id", 0));
    }

    @Test
    public void shopOrderListShowsTheShopsOrdersAndOpensTheirDetail() {
        long id = paid(3);
        TestSupport.login(SHOP);
        // user_type 1 makes the list show the shop's orders rather than the logged-in user's own.
        MyOrderListActivity list = start(MyOrderListActivity.class, new Intent().putExtra("user_type", 1));
        ListView rows = list.findViewById(R.id.myorder_listView);
        TestSupport.waitFor(() -> rows(rows) == 1 && rowId(rows, 0) == id);
        rows.performItemClick(row(rows, 0), rows.getHeaderViewsCount(), 0);
        RentOrderDetialActivity detail = detail(next(list, RentOrderDetialActivity.class).getLongExtra("order_id", 0));
        // A paid order seen by the shop offers the pick-up confirmation.
        assertTrue(shown(detail, R.id.confirm_getbike));
    }

    // ---------------------------------------------------------------- 3. the detail

    @Test
    public void detailOfUnpaidOrderCountsDownAndLeadsToPay() {
        long id = order(4);
        RentOrderDetialActivity detail = detail(id);
        // An unpaid order shows the pay image, the countdown and the cancel button, but no QR
        // code.
        assertTrue(shown(detail, R.id.rent_detial_payimg));
        assertTrue(shown(detail, R.id.count_down_container));
        // The payment countdown reads mm:ss with minutes 44 or 45 soon after the order is made;
        // detailClosedBeforeItsPaymentTimeEndsOpensNothingLater idles 46 minutes to pass its end.
        TestSupport.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.count_down).matches("4[45]:\\d\\d"));
        assertTrue(shown(detail, R.id.repealBtnLayout));
        assertFalse(shown(detail, R.id.qrcodeimg));

        detail.findViewById(R.id.orders_btn_pay).performClick();
        assertEquals(id, next(detail, PayActivity.class).getLongExtra("order_id", 0));
        // Going to payment also finishes the detail.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailOfPaidOrderShowsQrCodeAndTheButtonsOfEachSide() {
        long id = paid(4);
        RentOrderDetialActivity renter = detail(id);
        // A paid order shows the renter a QR code for the shop to scan, plus a cancel button, and
        // no pick-up button.
        assertTrue(shown(renter, R.id.qrcodeimg));
        assertNotNull(((ImageView) renter.findViewById(R.id.qrcodeimg)).getDrawable());
        assertEquals("店家扫一扫即可提车", text(renter.getWindow().getDecorView(), R.id.tv_qrcode_des));
        assertTrue(shown(renter, R.id.cancel_order_layout));
        assertFalse(shown(renter, R.id.confirm_getbike));
        renter.findViewById(R.id.qrcodeimg).performClick();
        // Clicking the code opens a dialog with a larger copy of it.
        AlertDialog big = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(((ImageView) big.findViewById(R.id.qr_code_img)).getDrawable());
        renter.findViewById(R.id.navigation_bar_share_to).performClick();
        // The share intent is started only after a wait, so the test waits for it before reading
        // it.
        TestSupport.waitFor(() -> shadowOf(renter).peekNextStartedActivity() != null);
        // The started intent is a chooser, whose EXTRA_INTENT holds the share intent with the
        // subject.
        Intent share = shadowOf(renter).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我租了一辆价值1500元的自行车，每天只要30元", share.getStringExtra(Intent.EXTRA_SUBJECT));

        TestSupport.login(SHOP);
        // The same order seen by the shop has the pick-up button and no cancel.
        RentOrderDetialActivity shop = detail(id);
        assertTrue(shown(shop, R.id.confirm_getbike));
        assertFalse(shown(shop, R.id.cancel_order_layout));
    }

    @Test
    public void detailOfAPassedPaidOrderDrawsTheQrCodeScreenWide() {
        // The detail reply is fetched and parsed here and passed in the orderDetial_1 extra, so
        // the activity binds it without loading it.
        OrderDetialResponse reply = JSONParser.fromJson(call("/order/detail", "order_id", paid(4)).toString(),
                OrderDetialResponse.class);
        RentOrderDetialActivity detail = start(RentOrderDetialActivity.class,
                new Intent().putExtra("orderDetial_1", reply.getData()));
        ImageView qr = detail.findViewById(R.id.qrcodeimg);
        // The QR bitmap is drawn exactly as wide as the screen.
        assertEquals(detail.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void detailSharedBeforeItsOrderIsInDoesNothing() {
        long id = order(4);
        // With the monitor held the backend cannot answer, so the share below happens before the
        // order is loaded and must start nothing.
        synchronized (Backend.current()) { // the order is not in yet
            RentOrderDetialActivity detail = start(RentOrderDetialActivity.class, new Intent().putExtra("order_id", id));
            detail.findViewById(R.id.navigation_bar_share_to).performClick();
            assertEquals(null, shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void detailClosedBeforeItsPaymentTimeEndsOpensNothingLater() {
        ActivityController<RentOrderDetialActivity> c = Robolectric.buildActivity(RentOrderDetialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RentOrderDetialActivity.class).putExtra("order_id", order(4)));
        c.setup();
        TestSupport.waitFor(() -> shown(c.get(), R.id.count_down_container));
        // Destroyed while the countdown is running.
        c.pause().stop().destroy();
        // Idling the main looper 46 minutes runs any delayed work left from the countdown; nothing
        // may be started from the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- 4. pick-up and return

    @Test
    public void shopConfirmsPickUpThenReturn() {
        long id = paid(3);
        TestSupport.login(SHOP);

        RentOrderDetialActivity detail = detail(id);
        detail.findViewById(R.id.orders_btn_getbike).performClick();
        // Pick-up is started for a result with action 10; the test starts DealConfirmActivity
        // itself from that same intent.
        ShadowActivity.IntentForResult pickUp = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(10, pickUp.intent.getIntExtra("action", 0));
        DealConfirmActivity confirm = start(DealConfirmActivity.class, pickUp.intent);
        confirm.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(confirm::isFinishing);
        assertEquals("提车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // RESULT_OK handed back to the detail makes it finish, and the server now has the order at
        // 30.
        shadowOf(detail).receiveResult(pickUp.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        assertEquals(30, status(id));

        // A new detail after pick-up offers the return button.
        detail = detail(id);
        assertTrue(shown(detail, R.id.confirm_returnbike));
        detail.findViewById(R.id.orders_btn_returnbike).performClick();
        // The return screen is started from the intent the detail asked for, like pick-up above.
        BikeReturnActivity back = start(BikeReturnActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
        back.findViewById(R.id.btn_returnbike_confirm).performClick();
        TestSupport.waitFor(back::isFinishing);
        assertEquals("还车成功", ShadowToast.getTextOfLatestToast());

        detail = detail(id);
        // A returned order shows the finished image and the bill button.
        assertTrue(shown(detail, R.id.rent_detial_finishimg));
        assertTrue(shown(detail, R.id.detail_bill));
    }

    @Test
    public void pickUpAndReturnAreRefusedInTheWrongState() {
        // An unpaid order (10), so both pick-up and return must be refused.
        long id = order(3);
        TestSupport.login(SHOP);
        Intent intent = new Intent().putExtra("order_id", id).putExtra("action", 10);

        DealConfirmActivity confirm = start(DealConfirmActivity.class, intent);
        confirm.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> "当前订单状态不能提车".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        // After a refusal the confirm button is enabled again.
        assertTrue(confirm.findViewById(R.id.btn_confirm).isEnabled()); // to try again

        // The same intent serves the return screen, which reads the order id from it.
        BikeReturnActivity back = start(BikeReturnActivity.class, intent);
        back.findViewById(R.id.btn_returnbike_confirm).performClick();
        TestSupport.waitFor(() -> "当前订单状态不能还车".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(back.isFinishing());
        // Neither refused attempt changed the order.
        assertEquals(10, status(id));
    }

    // ---------------------------------------------------------------- 5. cancel

    @Test
    public void renterCancelsFromTheDetail() {
        long id = paid(4);
        RentOrderDetialActivity detail = detail(id);
        detail.findViewById(R.id.orders_btn_cancel).performClick();
        // Cancelling asks first; the positive button sends it.
        confirmDialog();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("订单撤销成功", ShadowToast.getTextOfLatestToast());
        Intent list = next(detail, MyOrderListActivity.class);
        // The detail finishes and reopens the order list with CLEAR_TOP, and the order is at 40 on
        // the server.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(40, status(id));
    }

    @Test
    public void repealWithSmsCodeRefusesWrongCodeThenCancels() {
        long id = order(4);
        RepealOrderActivity repeal = start(RepealOrderActivity.class,
                new Intent().putExtra("order_id", id).putExtra("order_status", 10));
        // The phone number is shown with its middle four digits masked.
        assertEquals("您的手机号码是：1380****001", text(repeal.getWindow().getDecorView(), R.id.user_phone_num));
        View send = repeal.findViewById(R.id.orders_btn_repeal);
        // With no code entered the send is refused by a toast before any request.
        send.performClick();
        assertEquals("请输入验证码后再进行操作", ShadowToast.getTextOfLatestToast());

        repeal.findViewById(R.id.btn_getcode).performClick();
        TestSupport.waitFor(() -> "验证码已发送到您手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // The code the backend generated for the renter's number, read from the backend.
        String code = Backend.current().lastCode(RENTER);
        EditText input = repeal.findViewById(R.id.code);

        // Appending a digit makes the code wrong; after confirming, the test waits half a second
        // of wall time for the reply.
        input.setText(code + "9");
        send.performClick();
        confirmDialog();
        long until = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        // A wrong code leaves the screen open and the order unpaid.
        assertFalse(repeal.isFinishing());
        assertEquals(10, status(id));

        input.setText(code);
        send.performClick();
        confirmDialog();
        TestSupport.waitFor(repeal::isFinishing);
        assertEquals("订单已撤销", ShadowToast.getTextOfLatestToast());
        next(repeal, MyOrderListActivity.class);
        // A repealed unpaid order ends at 102.
        assertEquals(102, status(id));
    }

    // ---------------------------------------------------------------- 6. bill and appraisal

    @Test
    public void billShowsTheSettlementOfAReturnedOrder() {
        long id = finished(3);
        JsonObject order = Backend.current().find("orders", "order_id", id);
        // The amount paid comes from the backend's own record, so the asserts below don't hardcode
        // the deposit.
        long paid = order.get("total_price").getAsLong();

        RentOrderDetialActivity detail = detail(id);
        detail.findViewById(R.id.orders_btn_bill).performClick();
        BillDetailActivity bill = start(BillDetailActivity.class, next(detail, BillDetailActivity.class));
        View root = bill.getWindow().getDecorView();
        TestSupport.waitFor(() -> text(root.findViewById(R.id.order_num), R.id.content).length() > 0);
        assertEquals(order.get("order_no").getAsString(), text(root.findViewById(R.id.order_num), R.id.content));
        // The bill reads 1 day at 120, the daily rent of bike 3, and the refund row is what was
        // paid minus those 120.
        assertEquals("1天", text(root.findViewById(R.id.reality_bike_days), R.id.content));
        assertEquals("120元", text(root.findViewById(R.id.should_money), R.id.content));
        assertEquals(paid + "元", text(root.findViewById(R.id.payment_money), R.id.content));
        assertEquals((paid - 120) + "元", text(root.findViewById(R.id.refund_money), R.id.content));
    }

    @Test
    public void appraisalShowsTheOrderAndTakesRatingsAndText() {
        long id = finished(3);
        // The detail reply is parsed here and passed in the orderDetial extra, so the appraisal
        // screen gets the order without loading it.
        OrderDetialResponse reply = JSONParser.fromJson(call("/order/detail", "order_id", id).toString(),
                OrderDetialResponse.class);
        UserAppraiseActivity appraise = start(UserAppraiseActivity.class,
                new Intent().putExtra("orderDetial", reply.getData()));
        View root = appraise.getWindow().getDecorView();
        // The shop's and the bike's names come from that order.
        assertEquals("王府井骑行驿站", text(root, R.id.bike_store_appraise));
        assertEquals("崔克DomaneAL2", text(root, R.id.bike_kind_appraise));

        ((RatingBar) appraise.findViewById(R.id.rb_score_service)).setRating(5);
        ((RatingBar) appraise.findViewById(R.id.rb_score_price)).setRating(3);
        ((EditText) appraise.findViewById(R.id.opinion_appraise)).setText("  车很好骑 ");
        // The count ignores the two leading spaces and the trailing one: "  车很好骑 " has 7
        // characters and reads 4.
        assertEquals("4", text(root, R.id.tv_appraise_input_count));
        appraise.findViewById(R.id.btn_appraise_commit).performClick();
        // Right after the commit click the screen has neither finished nor started another
        // activity.
        assertFalse(appraise.isFinishing());
        assertEquals(null, shadowOf(appraise).getNextStartedActivity());
    }
}
