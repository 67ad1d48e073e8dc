/*
 * Tests the messages tab inside MainActivity, the standalone MessageListActivity and
 * MessageDetialActivity, each against a fresh backend started before every test. Tests log in
 * first and then call order, which creates orders through the backend API as that user, and each
 * order produces messages. listOf finds the right list, waitForRows polls the adapter count, row
 * lays the list out so its child views exist, and tapFirstAndCheck clicks the first message and
 * checks the read dot, the opened order and the server-side status. Message ids and positions in
 * the assertions depend on each test starting from an empty set of messages.
 */
package cn.com.selvedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.activity.MainActivity;
import cn.com.selvedex.app.activity.MessageDetialActivity;
import cn.com.selvedex.app.activity.MessageListActivity;
import cn.com.selvedex.app.activity.RentOrderDetialActivity;
import cn.com.selvedex.app.fragment.MessageFragment;
import cn.com.selvedex.app.model.Message;

/** The messages tab, the message centre screen and the message detail. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @After
    public void drain() {
        TestSupport.drain();
    }

    /**
     * Every message row shows this same title, whatever the message says.
     */
    private static final String TITLE = "破风骑行消息提示";

    /**
     * Replaced before every test, so message ids start the same way each time; the expected ids 12
     * and 1 depend on this.
     */
    private Backend backend;

    @Before
    public void fresh() {
        backend = TestSupport.startBackend();
    }

    /** The renter orders bike 1 for today (message "订单已生成"); cancel also withdraws it (a second message). */
    private static long order(boolean cancel) {
        // Both start and end are set to the start of today in the backend's zone, which makes it a
        // one-day booking.
        long today = Backend.dayStart(LocalDate.now(Backend.ZONE));
        JsonObject reply = TestSupport.call("/order/create", JsonObject.class,
                "bike_id", 1, "store_id", 1, "start_time", today, "end_time", today);
        // A code of 1 means success; on failure the whole reply is printed as the assertion
        // message.
        assertEquals(reply.toString(), 1, reply.get("code").getAsInt());
        long id = reply.getAsJsonObject("data").get("order_id").getAsLong();
        if (cancel) {
            // Action 100 withdraws the order, and the backend adds a second message for it.
            assertEquals(1, TestSupport.call("/order/verify_code", JsonObject.class,
                    "order_id", id, "action", 100).get("code").getAsInt());
        }
        return id;
    }

    /** The message list; in MainActivity the one of the messages tab (the rent tab has a list with the same id). */
    private static ListView listOf(Activity activity) {
        if (activity instanceof MainActivity) {
            for (android.support.v4.app.Fragment fragment : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MessageFragment) {
                    // Searched inside MessageFragment's view because the rent tab holds another
                    // list with the same id, and activity.findViewById could return that one.
                    return (ListView) fragment.getView().findViewById(R.id.bike_listView);
                }
            }
        }
        return (ListView) activity.findViewById(R.id.bike_listView);
    }

    /** Waits for the list to hold n messages (the list has a header and a footer row). */
    private static void waitForRows(ListView list, int n) {
        // For example, one message makes the adapter count 3.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 2);
    }

    private static View row(ListView list, int index) {
        // ListView creates child views only when it is laid out, so it is measured and laid out at
        // 480 by 2000 first. index + 1 skips the header, and subtracting the first visible
        // position turns an adapter position into a child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    private static void pullDown(ListView list) {
        // A drag from y=10 to y=400 over 150 ms, with events sharing one down time, is the
        // pull-down gesture that triggers a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static MainActivity messagesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        return main;
    }

    /** Taps the first row: its dot goes, the server marks it read, the order opens. */
    private void tapFirstAndCheck(Activity activity, long orderId) {
        ListView list = listOf(activity);
        View first = row(list, 0);
        // Adapter position 1 is the first message, because position 0 is the header.
        list.performItemClick(first, 1, 0);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.message_status).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RentOrderDetialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getLongExtra("order_id", 0));
        assertTrue(next.getBooleanExtra("from_order_list", false));
        // Marking as read happens on the server after the tap, so the stored status is polled
        // until it becomes 1.
        TestSupport.waitFor(() -> backend.table("messages").get(0).get("status").getAsInt() == 1);
    }

    @Test
    public void loggedOutTabAsksToLogInAndOpensLogin() {
        MainActivity main = messagesTab();
        TextView prompt = (TextView) main.findViewById(R.id.empty_content);
        assertEquals("亲，您还没登录，请点击登录吆！", prompt.getText().toString());
        assertTrue(prompt.isShown());
        prompt.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void tabListsOrderMessageUnreadAndTapMarksReadAndOpensOrder() {
        TestSupport.login("13800000001");
        long orderId = order(false);
        MainActivity main = messagesTab();
        ListView list = listOf(main);
        waitForRows(list, 1);
        View first = row(list, 0);
        assertEquals(TITLE, text(first, R.id.message_title));
        assertTrue(text(first, R.id.message_content).contains("已生成"));
        // Only the length is checked: ten characters, the size of a date without a time.
        assertEquals(10, text(first, R.id.message_time_stamp).length());
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_status).getVisibility());
        tapFirstAndCheck(main, orderId);
    }

    @Test
    public void tabPullRefreshesAndLoadsMorePastTen() {
        TestSupport.login("13800000001");
        // One withdrawn order gives two messages.
        order(true);
        MainActivity main = messagesTab();
        ListView list = listOf(main);
        waitForRows(list, 2);
        // Five more withdrawn orders bring the total to 12 messages. The pull-down shows the first
        // page of 10, newest first, so position 1 holds id 12.
        for (int i = 0; i < 5; i++) {
            order(true);
        }
        pullDown(list);
        waitForRows(list, 10);
        assertEquals(12L, ((Message) list.getItemAtPosition(1)).getMessage_id());
        // the server has more: scrolling to the bottom asks for the next page
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        waitForRows(list, 12);
        // After the second page is loaded, position 12 holds the oldest message, id 1.
        assertEquals(1L, ((Message) list.getItemAtPosition(12)).getMessage_id());
    }

    @Test
    public void tabWithoutMessagesSaysSo() {
        TestSupport.login("13800000003");
        MainActivity main = messagesTab();
        ListView list = listOf(main);
        // The empty view is attached only when the load finishes, so the test waits for it before
        // reading its text.
        TestSupport.waitFor(() -> list.getEmptyView() != null);
        assertEquals("您暂时还没有收到通知", text(main.getWindow().getDecorView(), R.id.empty_content));
        assertTrue(list.getEmptyView().isShown());
    }

    @Test
    public void tabShowsErrorWhenServerIsDown() {
        TestSupport.login("13800000001");
        // The backend is stopped before the tab is built, so the very first load fails and an
        // error toast is expected.
        backend.stop();
        MainActivity main = messagesTab();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.network_or_server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageCentreListsTapsAndGoesBack() {
        TestSupport.login("13800000001");
        long orderId = order(false);
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        assertEquals("消息中心", text(activity.getWindow().getDecorView(), R.id.navi_title));
        assertEquals(View.GONE, activity.findViewById(R.id.bike_list_navi_right).getVisibility());
        waitForRows(listOf(activity), 1);
        assertEquals(View.VISIBLE, row(listOf(activity), 0).findViewById(R.id.message_status).getVisibility());
        tapFirstAndCheck(activity, orderId);
        ListView list = listOf(activity);
        // getView with no view to reuse builds a fresh row from the adapter's data, so an
        // invisible dot here shows the read state was stored in the item and not only in the
        // tapped view.
        View again = list.getAdapter().getView(1, null, list); // the row drawn again: still read
        assertEquals(View.INVISIBLE, again.findViewById(R.id.message_status).getVisibility());
        activity.findViewById(R.id.navi_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageCentreLoggedOutAsksToLogIn() {
        // No login happens first, so the empty_content prompt is the login link.
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        activity.findViewById(R.id.empty_content).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsMessageAndMarksItRead() {
        TestSupport.login("13800000001");
        order(false);
        MessageListActivity centre = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitForRows(listOf(centre), 1);
        Message message = (Message) listOf(centre).getItemAtPosition(1);

        // The Message taken from the centre's list is passed as the "message" extra, the same way
        // a tapped row would pass it.
        Intent intent = new Intent(centre, MessageDetialActivity.class).putExtra("message", message);
        MessageDetialActivity detail = Robolectric.buildActivity(MessageDetialActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("订单已生成", text(root, R.id.mess_title));
        assertTrue(text(root, R.id.mess_content).contains("已生成"));
        // The date starts with a space and has full date and time fields down to seconds.
        assertTrue(text(root, R.id.mess_date).matches(" \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The detail screen sets RESULT_OK once it has marked the message read, so the stored
        // status is checked only after that.
        TestSupport.waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        assertEquals(1, backend.table("messages").get(0).get("status").getAsInt());
    }
}
