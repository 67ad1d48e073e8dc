/*
 * Drives the renter's path through the app under Robolectric: the order form's prices and checks,
 * the credit screens and identification, and paying by Alipay or WeChat, all against the Backend
 * started for each test. Small helpers start an activity, wait for its asynchronous data, read a
 * TextView by id (optionally inside an included row), and pop the next started Intent. Each test
 * then checks the screens and the rows the backend holds. Tests that pay first create an order
 * through order(), then open PayActivity on it with payScreen(). Static SDK state (PayTask,
 * WXAPIFactory, CommentUtils.builder) is shared across tests, so it is reset around each one.
 */
package cn.com.selvedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.selvedex.app.activity.CreateBillActivity;
import cn.com.selvedex.app.activity.CreateDealActivity;
import cn.com.selvedex.app.activity.CreditLimitActivity;
import cn.com.selvedex.app.activity.IdentificationActivity;
import cn.com.selvedex.app.activity.NoDepositActivity;
import cn.com.selvedex.app.activity.PayActivity;
import cn.com.selvedex.app.activity.PaySuccessActivity;
import cn.com.selvedex.app.activity.ZmxyActivity;
import cn.com.selvedex.app.net.OrderDetialResponse;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.wxapi.WXPayEntryActivity;

/**
 * Renting a bike: the order form, the credit check and identification, and payment, against the
 * stand-in backend. Renter 13800000001 (user 1) is credit-authorised (1500 of 2000 free), renter
 * 13800000003 (user 3) is not; shops 1 and 2 belong to user 2.
 */
@RunWith(RobolectricTestRunner.class)
public class RentingTest {
    @After
    public void drain() {
        // Hands any outstanding asynchronous work to TestSupport.drain so it does not run into the
        // next test; the other @After method resets the SDK classes separately.
        TestSupport.drain();
    }

    private Backend backend;

    @Before
    public void setUp() {
        // Kept in a field because status() and the order assertions read rows straight from this
        // backend instead of going through the app.
        backend = TestSupport.startBackend();
        // Clears a static field of CommentUtils so a value set in one test cannot carry over into
        // the next.
        CommentUtils.builder = null;
    }

    @After
    public void tearDown() {
        // Some tests switch PayTask and WXAPIFactory to paying; returning them here means every
        // test starts from the unpaid default, which the failure-path tests rely on.
        PayTask.setPaying(false);
        WXAPIFactory.reset();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views and first
        // requests exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent bikeIntent(Class<?> form, long bikeId, long storeId) {
        // The order forms take the bike and the shop only as long extras under these keys.
        return new Intent(Application.getInstance(), form).putExtra("bike_id", bikeId).putExtra("store_id", storeId);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int row, int id) {
        // Reads a view inside an included row layout, where several rows reuse the same inner id
        // (such as content), so the row id must be resolved first.
        return ((TextView) a.findViewById(row).findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Waits with peek so the Intent is not consumed, then takes it with get, which removes it
        // from the shadow's queue; a second call waits for a further start.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The greedy pattern drops everything up to the last dot, so only the simple class name is
        // left; this lets tests check screens whose classes are not imported here.
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click may post work to the main looper, so the looper is idled before the caller
        // inspects the result.
        TestSupport.idle();
    }

    /** The order form once the bike is shown (its dates are filled last). */
    private static <T extends Activity> T loadedForm(Class<T> form, long bikeId, long storeId) {
        // Used for both CreateDealActivity and CreateBillActivity, which share the same view ids.
        T a = start(form, bikeIntent(form, bikeId, storeId));
        TestSupport.waitFor(() -> text(a, R.id.available_date).length() > 0 && text(a, R.id.brand_store_name).length() > 0);
        return a;
    }

    private static String day(int plusDays) {
        // Uses the backend's zone, so "today" matches the day the app and the server compute.
        LocalDate d = LocalDate.now(Backend.ZONE).plusDays(plusDays);
        // Month and day are not zero-padded, matching how the form's date dropdown writes them.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** An order of user 1 from today to tomorrow, made through the app's client. */
    private long order(long bikeId, long storeId) {
        TestSupport.login("13800000001");
        // The end is exactly 86400000 ms (one day) after the start of today; the pay screen then
        // reports this span as 2 days, so both days count.
        long today = Backend.dayStart(LocalDate.now(Backend.ZONE));
        OrderDetialResponse reply = TestSupport.call("/order/create", OrderDetialResponse.class, "store_id", storeId,
                "bike_id", bikeId, "amount", 1, "start_time", today, "end_time", today + 86400000L);
        return reply.getData().getOrder_id();
    }

    private long status(long orderId) {
        // Reads the row directly, so the test sees the server's state whatever the app's screen
        // shows.
        return Backend.lng(backend.find("orders", "order_id", orderId), "status");
    }

    /** PayActivity as the order form opens it, once the order is shown. */
    private static PayActivity payScreen(long orderId) {
        PayActivity pay = start(PayActivity.class, new Intent(Application.getInstance(), PayActivity.class).putExtra("order_id", orderId));
        // The payable total is the last row checked, so once it has text the whole summary has
        // been filled.
        TestSupport.waitFor(() -> text(pay, R.id.order_money, R.id.content).length() > 0);
        return pay;
    }

    // ---------------------------------------------------------------- the order form

    @Test
    public void orderFormShowsBikeAndPricesThenCreatesOrderAndOpensPay() {
        // User 1's credit of 1500 is what lets the form show the whole 1500 deposit as free.
        TestSupport.login("13800000001");
        CreateDealActivity a = loadedForm(CreateDealActivity.class, 1, 1);
        assertEquals("颐和园单车行", text(a, R.id.brand_store_name));
        assertEquals("可租日期：" + LocalDate.now(Backend.ZONE) + "起", text(a, R.id.available_date));
        assertEquals("捷安特ATX777", text(a, R.id.bill_bike_brand));
        assertEquals(day(0), text(a, R.id.borrow_date_dropdown, R.id.drop_down_text));
        assertEquals("车辆押金：1500元", text(a, R.id.bike_deposit));
        assertEquals("免押金额：1500元", text(a, R.id.bike_no_deposit));
        // With the deposit fully covered, the total equals one day's rent of 60 for a one-day
        // booking.
        assertEquals("实付总额：60元", text(a, R.id.bike_rent_amount));

        // Picking tomorrow as the return date makes the span two days, so rent doubles from 60 to
        // 120 and the total follows it.
        a.findViewById(R.id.bg_back_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate tomorrow = LocalDate.now(Backend.ZONE).plusDays(1);
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("车辆租金：120元", text(a, R.id.bike_rent));
        assertEquals("实付总额：120元", text(a, R.id.bike_rent_amount));

        a.findViewById(R.id.rent_protocol_blue_label).performClick();
        // The agreement label opens the terms screen without leaving the form, so the form is
        // still open for the create tap that follows.
        assertEquals("TermisServiceActivity", screen(shadowOf(a).getNextStartedActivity()));

        a.findViewById(R.id.bt_create_bill).performClick();
        // Creating goes through a confirmation dialog; only its positive button sends the order.
        confirm();
        Intent pay = next(a);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The form finishes itself once it has opened PayActivity.
        assertTrue(a.isFinishing());
        JsonObject o = backend.find("orders", "order_id", pay.getLongExtra("order_id", 0));
        assertEquals(10, Backend.lng(o, "status"));
        assertEquals(120, Backend.lng(o, "rent_price"));
        // The stored order carries the credit-covered deposit separately, so total_price is only
        // the 120 of rent.
        assertEquals(1500, Backend.lng(o, "credit_deposit_price"));
        assertEquals(120, Backend.lng(o, "total_price"));
    }

    @Test
    public void orderFormAsksUserWithoutCreditToIdentifyFirst() {
        TestSupport.login("13800000003");
        CreateDealActivity a = loadedForm(CreateDealActivity.class, 1, 1);
        // User 3 has no credit, so no part of the deposit is free, and the form prompts at once to
        // open credit.
        assertEquals("免押金额：0元", text(a, R.id.bike_no_deposit));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.open_credit_message),
                ((TextView) prompt.findViewById(R.id.tv_dialog_main)).getText().toString());
        // Confirming the prompt sends the user to identification and closes the form.
        prompt.findViewById(R.id.tv_dialog_credit_confirm).performClick();
        assertEquals(IdentificationActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderFormAsksUserWithoutCreditAgainWhenRebuilt() {
        TestSupport.login("13800000003");
        ActivityController<CreateDealActivity> c = Robolectric.buildActivity(CreateDealActivity.class,
                bikeIntent(CreateDealActivity.class, 1, 1)).setup();
        // recreate() rebuilds the activity; the test passes only if the new instance raises a
        // prompt of its own, not just the one shown before.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        c.recreate(); // e.g. turned
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
    }

    @Test
    public void orderFormRefusesFullyBookedBike() {
        TestSupport.login("13800000001");
        // Bike 5 in shop 2 has no free date, so the form reports it as not rentable and offers
        // only a dialog that closes the form.
        CreateDealActivity a = loadedForm(CreateDealActivity.class, 5, 2);
        assertEquals("可租日期：暂不可租", text(a, R.id.available_date));
        assertEquals("亲，此车租期已满，请重新选择！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderFormRefusesUnagreedTermsAndPastDates() {
        TestSupport.login("13800000001");
        // The row count is taken first so the end can prove no order was created by either
        // refusal.
        int orders = backend.table("orders").size();
        CreateDealActivity a = loadedForm(CreateDealActivity.class, 2, 1);
        View agree = a.findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon);
        // The agreement starts ticked; this click unticks it so the create tap is refused with a
        // toast, and the second click ticks it again.
        agree.performClick();
        a.findViewById(R.id.bt_create_bill).performClick();
        assertEquals("您未同意租车协议", ShadowToast.getTextOfLatestToast());
        agree.performClick();

        a.findViewById(R.id.bg_borrow_date).performClick();
        Calendar yesterday = Calendar.getInstance(java.util.TimeZone.getTimeZone(Backend.ZONE));
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The listener is called directly with yesterday's date, because the picker's own bounds
        // may not let that date be chosen.
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null,
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals("起租日期不早于当前日期", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bt_create_bill).performClick();
        // The rejected date leaves the form in a state that refuses to create until a new date is
        // picked.
        assertEquals("重新选择日期", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, backend.table("orders").size());
    }

    // ---------------------------------------------------------------- the two-step form

    @Test
    public void createBillConfirmsThenCreatesOrder() {
        TestSupport.login("13800000001");
        CreateBillActivity a = loadedForm(CreateBillActivity.class, 2, 1);
        // Unlike the other form this click is needed to tick the agreement, since the create tap
        // goes through.
        a.findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).performClick();
        // The first tap does not create anything: it turns the screen into a confirmation step
        // with a new title and the rental summary.
        a.findViewById(R.id.bt_create_bill).performClick();
        assertEquals("确认订单", text(a, R.id.navi_title));
        assertEquals("租赁天数：1天", text(a, R.id.bill_bike_rent_days));
        assertTrue(a.findViewById(R.id.borrow_date_tv).isShown());
        assertEquals("起租日期：" + day(0), text(a, R.id.borrow_date_tv));
        assertEquals("确认提交", text(a, R.id.tv_create_bill));

        // The second tap submits; the success dialog tells the payment deadline, and confirming it
        // opens PayActivity.
        a.findViewById(R.id.bt_create_bill).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("订单生成成功，请在45分钟之内支付，否则订单将取消！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        Intent pay = next(a);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(10, status(pay.getLongExtra("order_id", 0)));
    }

    @Test
    public void createBillSendsItsOwnDatesWhenAnotherFormWasOpened() {
        TestSupport.login("13800000001");
        int orders = backend.table("orders").size();
        CreateBillActivity a = loadedForm(CreateBillActivity.class, 2, 1);
        // A second form for another bike is opened and its borrow date set to tomorrow, to show
        // that one form's dates do not leak into another.
        CreateBillActivity other = loadedForm(CreateBillActivity.class, 3, 2);
        other.findViewById(R.id.bg_borrow_date).performClick();
        LocalDate tomorrow = LocalDate.now(Backend.ZONE).plusDays(1);
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null,
                tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());

        a.findViewById(R.id.bill_protocol_agreement).findViewById(R.id.info_icon).performClick();
        // Two taps on form a: the first shows the confirmation step and the second submits its
        // order.
        a.findViewById(R.id.bt_create_bill).performClick();
        a.findViewById(R.id.bt_create_bill).performClick();
        TestSupport.waitFor(() -> backend.table("orders").size() == orders + 1);
        // New rows are appended, so the row at the old count is the order just made.
        JsonObject o = backend.table("orders").get(orders);
        // The start must still be today, the date form a was opened with, not the other form's
        // tomorrow.
        assertEquals(Backend.dayStart(LocalDate.now(Backend.ZONE)), Backend.lng(o, "start_time"));
        assertEquals(2, Backend.lng(o, "bike_id"));
    }

    // ---------------------------------------------------------------- credit and identification

    @Test
    public void creditLimitShowsTheUsersLimits() {
        TestSupport.login("13800000001");
        CreditLimitActivity a = start(CreditLimitActivity.class, new Intent());
        TestSupport.waitFor(() -> text(a, R.id.tv_creditlimit_valiable_num).length() > 0);
        // User 1 has 1500 of a 2000 limit available.
        assertEquals("1500", text(a, R.id.tv_creditlimit_valiable_num));
        assertEquals("总额度:2000", text(a, R.id.tv_creditlimit_total));
        a.findViewById(R.id.btn_creditlimit_torent).performClick();
        assertEquals("MainActivity", screen(next(a)));
    }

    @Test
    public void creditLimitOfUnidentifiedUserLeadsToIdentification() {
        TestSupport.login("13800000003");
        CreditLimitActivity a = start(CreditLimitActivity.class, new Intent());
        TestSupport.waitFor(() -> a.findViewById(R.id.btn_creditlimit).getVisibility() == View.VISIBLE);
        // For a user without credit the screen shows this message and a button that leads to
        // identification instead of the limits.
        assertEquals("亲 , 您 还 没 有 认 证 哦 ~", text(a, R.id.tv_creditlimit));
        a.findViewById(R.id.btn_creditlimit).performClick();
        assertEquals(IdentificationActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void identificationChecksNameAndIdThenOpensAuthorisationWhichGrantsCredit() throws Exception {
        TestSupport.login("13800000003");
        IdentificationActivity a = start(IdentificationActivity.class, new Intent());
        EditText name = (EditText) a.findViewById(R.id.et_identification_name);
        EditText id = (EditText) a.findViewById(R.id.et_identification_idnum);
        View submit = a.findViewById(R.id.btn_identification);
        id.setText("11010519491231002X");
        // Checks run in this order: agreement first, then empty name or id, then the id's format;
        // each step below clears one check to reach the next.
        submit.performClick();
        assertEquals("您还没有同意免押服务协议!!!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_indentification_agree).performClick();
        submit.performClick();
        assertEquals("身份证或姓名不能为空!!!", ShadowToast.getTextOfLatestToast());
        name.setText("赵六");
        // Each invalid id is paired with the toast it must produce; the id is passed as the
        // assertion message so a failure names the input.
        String[][] refused = {{"110101199002301236", "亲,身份证号码有误．．．"}, {"110105194912310021", "身份证号码有误．．．"},
                {"1101051949", "亲,身份证位数不对呦~"}};
        for (String[] r : refused) {
            id.setText(r[0]);
            submit.performClick();
            assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
        }
        id.setText("11010519491231002X");
        submit.performClick();
        // Once accepted, the screen opens ZmxyActivity with the name and id number as extras and
        // finishes itself.
        Intent zmxy = shadowOf(a).getNextStartedActivity();
        assertEquals(ZmxyActivity.class.getName(), zmxy.getComponent().getClassName());
        assertEquals("赵六", zmxy.getStringExtra("name"));
        assertTrue(a.isFinishing());

        ZmxyActivity z = start(ZmxyActivity.class, zmxy);
        android.webkit.WebView web = (android.webkit.WebView) z.findViewById(R.id.wb_zmxy);
        // The WebView's URL is built from the extras and loaded asynchronously, so the test waits
        // until one was loaded.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(backend.url("/zmxy/page")));
        // the user consents on the credit service's page, which then calls back into the app
        try (InputStream in = new URL(page.replace("/zmxy/page", "/zmxy/grant")).openStream()) {
            in.readAllBytes();
        }
        ((ZmxyActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("selvedex_android"))
                .fromJsToQueryUserTrack("gotoRent");
        // The gotoRent callback sends the user to CreditLimitActivity and closes the authorisation
        // screen.
        Intent credit = shadowOf(z).getNextStartedActivity();
        assertEquals(CreditLimitActivity.class.getName(), credit.getComponent().getClassName());
        assertTrue(z.isFinishing());
        CreditLimitActivity c = start(CreditLimitActivity.class, credit);
        TestSupport.waitFor(() -> text(c, R.id.tv_creditlimit_valiable_num).length() > 0);
        // After the grant user 3 has the full limit of 2000 available.
        assertEquals("2000", text(c, R.id.tv_creditlimit_valiable_num));
    }

    @Test
    public void identificationRefusesMistypedIdNumbersAndTrimsSpaces() {
        TestSupport.login("13800000003");
        IdentificationActivity a = start(IdentificationActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.et_identification_name)).setText("赵六");
        EditText id = (EditText) a.findViewById(R.id.et_identification_idnum);
        a.findViewById(R.id.tv_indentification_agree).performClick();
        // a letter in the year (15 characters), in the day, in the sequence digits
        for (String typo : new String[]{"1101054A1231002", "110105194912A1002X", "11010519491231A02X"}) {
            id.setText(typo);
            a.findViewById(R.id.btn_identification).performClick();
            assertEquals(typo, "亲,身份证号码有误．．．", ShadowToast.getTextOfLatestToast());
        }
        // A leading space must be trimmed before the id is checked and passed on in the idnum
        // extra.
        id.setText(" 11010519491231002X");
        a.findViewById(R.id.btn_identification).performClick();
        assertEquals("11010519491231002X", shadowOf(a).getNextStartedActivity().getStringExtra("idnum"));
    }

    @Test
    public void authorisationPageCallbacksLeadWhereTheCodeSends() {
        TestSupport.login("13800000003");
        Intent intent = new Intent(Application.getInstance(), ZmxyActivity.class).putExtra("name", "赵六")
                .putExtra("idnum", "11010519491231002X");
        ZmxyActivity stay = start(ZmxyActivity.class, intent);
        // A volume key is not the back key, so the screen must stay open.
        stay.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(false, stay.isFinishing());
        ZmxyActivity.DemoJavaScriptInterface js = stay.new DemoJavaScriptInterface();
        // An unknown callback value leaves the screen as it is.
        js.fromJsToQueryUserTrack("other");
        assertEquals(false, stay.isFinishing());
        js.fromJsToQueryUserTrack("gotoCredit");
        assertEquals("MainActivity", screen(shadowOf(stay).getNextStartedActivity()));
        assertTrue(stay.isFinishing());
        ZmxyActivity close = start(ZmxyActivity.class, intent);
        // An empty value closes the screen without starting another.
        close.new DemoJavaScriptInterface().fromJsToQueryUserTrack("");
        assertEquals(null, shadowOf(close).getNextStartedActivity());
        assertTrue(close.isFinishing());
    }

    // ---------------------------------------------------------------- payment

    @Test
    public void payShowsSummaryAndUnpaidAlipayLeadsToFailurePage() {
        // Bike 3 in shop 2 is booked for today and tomorrow by user 1.
        long orderId = order(3, 2);
        PayActivity pay = payScreen(orderId);
        assertEquals("订单支付", text(pay, R.id.navi_title));
        assertEquals("120元", text(pay, R.id.order_per_day_price, R.id.content));
        assertEquals("2天", text(pay, R.id.order_rent_days, R.id.content));
        assertEquals("240元", text(pay, R.id.order_rent_price, R.id.content));
        assertEquals("3000元", text(pay, R.id.order_deposit_price, R.id.content));
        assertEquals("1500元", text(pay, R.id.order_no_deposit, R.id.content));
        // The total is rent plus deposit minus the credit-covered part: 240 + 3000 − 1500 = 1740.
        assertEquals("1740元", text(pay, R.id.order_money, R.id.content));

        // Alipay is the method chosen by default, so the pay tap goes to PayTask, which does not
        // pay here.
        pay.findViewById(R.id.bt_pay).performClick();
        Intent result = next(pay);
        // The result page is opened with this status; the order on the server keeps the status 10
        // it was created with.
        assertEquals("7000", result.getStringExtra("result_status"));
        assertEquals(10, status(orderId));
        PaySuccessActivity failed = start(PaySuccessActivity.class, result);
        assertEquals("支付失败", text(failed, R.id.navi_title));
        // The failure page has no detail button; its back button leads to the order list.
        assertEquals(View.GONE, failed.findViewById(R.id.bt_for_detail).getVisibility());
        failed.findViewById(R.id.bt_back_map).performClick();
        assertEquals("MyOrderListActivity", screen(shadowOf(failed).getNextStartedActivity()));
    }

    @Test
    public void paidAlipayMakesOrderPaidAndSuccessPageOpensDetail() {
        long orderId = order(4, 2);
        PayActivity pay = payScreen(orderId);
        // The order number shown on the pay screen is read now, to check that the success hint
        // quotes the same number.
        String orderNo = text(pay, R.id.order_no, R.id.content);
        // PayTask now reports a successful payment.
        PayTask.setPaying(true);
        pay.findViewById(R.id.bt_pay).performClick();
        PaySuccessActivity done = paidPage(pay, orderId);
        assertTrue(pay.isFinishing());
        assertEquals(done.getString(R.string.pay_success_hint, orderNo), text(done, R.id.success_image_text, R.id.info_text));
    }

    /** The success page the pay screen opens once paid; its button opens the order's detail. */
    private PaySuccessActivity paidPage(PayActivity pay, long orderId) {
        // the app asks the server for the order's state a second after the SDK's answer
        TestSupport.waitFor(() -> {
            // Each check advances the main looper's clock by 200 ms, so the delayed status query
            // and its result are reached in steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        Intent result = shadowOf(pay).getNextStartedActivity();
        // The status 9000 is passed on only after the server itself reports the order with status
        // 20.
        assertEquals("9000", result.getStringExtra("result_status"));
        assertEquals(20, status(orderId));

        PaySuccessActivity done = start(PaySuccessActivity.class, result);
        assertEquals("支付成功", text(done, R.id.navi_title));
        done.findViewById(R.id.bt_for_detail).performClick();
        Intent detail = shadowOf(done).getNextStartedActivity();
        // The success page's detail button opens the order's detail with the same order id.
        assertEquals("RentOrderDetialActivity", screen(detail));
        assertEquals(orderId, detail.getLongExtra("order_id", 0));
        return done;
    }

    /** Pays the order with WeChat on the pay screen; the WeChat app's result screen has been opened. */
    private static PayActivity payWithWechat(long orderId) {
        PayActivity pay = payScreen(orderId);
        // Choosing WeChat must select its radio and clear Alipay's.
        pay.findViewById(R.id.bt_wechat).performClick();
        assertTrue(pay.findViewById(R.id.rb_wechat).isSelected());
        assertEquals(false, pay.findViewById(R.id.rb_alipay).isSelected());
        pay.findViewById(R.id.bt_pay).performClick();
        Intent result = next(pay);
        assertEquals("WXPayEntryActivity", screen(result));
        // The WeChat result screen has to be started to deliver WeChat's answer back to the pay
        // screen.
        start(WXPayEntryActivity.class, result);
        TestSupport.idle();
        return pay;
    }

    @Test
    public void wechatPaySendsTheServersRequestAndUnpaidShowsCancelled() {
        long orderId = order(6, 3);
        PayActivity pay = payWithWechat(orderId);
        // The request handed to WeChat must carry the prepay_id the server stored for the order.
        assertEquals(Backend.str(backend.find("orders", "order_id", orderId), "prepay_id"),
                WXAPIFactory.getSentRequests().get(0).prepayId);
        assertEquals("微信支付失败：微信支付已取消。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(10, status(orderId));
        // After the cancelled payment the pay screen shows a dialog and starts nothing, leaving
        // the order unchanged.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void paidWechatMakesOrderPaidAndSuccessPageOpensDetail() {
        long orderId = order(6, 3);
        // Set before paying so WeChat reports success.
        WXAPIFactory.setPaying(true);
        paidPage(payWithWechat(orderId), orderId);
    }

    @Test
    public void payRefusedByTheServerCanBeTappedAgain() {
        long orderId = order(7, 3);
        PayActivity pay = payScreen(orderId);
        TestSupport.call("/order/verify_code", JsonObject.class, "order_id", orderId, "action", 100); // cancelled meanwhile
        pay.findViewById(R.id.bt_pay).performClick();
        TestSupport.waitFor(() -> "该订单当前无需支付".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses, the pay button is enabled again so the user can retry.
        assertTrue(pay.findViewById(R.id.bt_pay).isEnabled());
    }

    @Test
    public void paidWechatWaitsForTheServerToHaveTheOrderPaid() {
        long orderId = order(6, 3);
        PayActivity pay = payWithWechat(orderId);
        TestSupport.login("13800000003"); // the status query is refused, with no data
        // WeChat reports the payment before its notice reaches the server
        start(WXPayEntryActivity.class, new Intent(Application.getInstance(), WXPayEntryActivity.class).putExtra("wxapi_err_code", 0));
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The status query fails because it is made as user 3, and the app shows a network or
            // server error.
            return pay.getString(R.string.network_or_server_error).equals(ShadowToast.getTextOfLatestToast());
        });
        TestSupport.login("13800000001");
        // Three seconds pass as user 1 with the order still unpaid on the server, and no result
        // page must open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // still unpaid there
        assertNull(shadowOf(pay).getNextStartedActivity());
        // The payment notice is sent as the WeChat service would; only then does the app's polling
        // find the order paid.
        TestSupport.call("/payment/notify", JsonObject.class, "method", "wechat",
                "prepay_id", Backend.str(backend.find("orders", "order_id", orderId), "prepay_id"));
        paidPage(pay, orderId);
    }

    @Test
    public void payWithoutMethodIsRefusedAndPayLaterAndHelpOpenTheirScreens() {
        PayActivity pay = payScreen(order(7, 3));
        // After this tap no method is chosen, so the pay tap that follows is refused with a prompt
        // to choose one.
        pay.findViewById(R.id.bt_alipay).performClick();
        pay.findViewById(R.id.bt_pay).performClick();
        assertEquals(pay.getString(R.string.choose_pay_method), ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.tv_help_nodeposit_instruction).performClick();
        Intent help = shadowOf(pay).getNextStartedActivity();
        assertEquals(NoDepositActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is a plain page whose confirm button closes it.
        NoDepositActivity noDeposit = start(NoDepositActivity.class, help);
        assertEquals(noDeposit.getString(R.string.no_deposit_service_description), text(noDeposit, R.id.navi_title));
        noDeposit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(noDeposit.isFinishing());

        // Pay later leaves the order unpaid, opens the order list and closes the pay screen.
        pay.findViewById(R.id.bt_pay_later).performClick();
        assertEquals("MyOrderListActivity", screen(shadowOf(pay).getNextStartedActivity()));
        assertTrue(pay.isFinishing());
    }
}
