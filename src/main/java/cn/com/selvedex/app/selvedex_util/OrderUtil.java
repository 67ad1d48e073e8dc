/*
 * Maps order status codes to list badges and formats the payment countdown. Both methods are
 * static and keep no state, so any list row or detail screen can call them.
 */
package cn.com.selvedex.app.selvedex_util;

import android.widget.ImageView;

import cn.com.selvedex.app.R;

/**
 * Order status helpers shared by the order lists and the order detail.
 */
public class OrderUtil {

    /**
     * Puts the badge of an order status on a list row's state image. Unknown codes clear it.
     */
    public static void transformStatus(int status, ImageView stateView) {
        int badge;
        // Several codes share a badge: 40, 50 and 70 all show the waiting-for-refund badge, and 65
        // and 66 both show the debt badge. Status 0 has a badge of its own.
        switch (status) {
            case 0:
                badge = R.drawable.orders_state_unnormal;
                break;
            case 10:
                badge = R.drawable.orders_state_wait_pay;
                break;
            case 20:
                badge = R.drawable.orders_state_wait_getbike;
                break;
            case 30:
                badge = R.drawable.orders_state_riding;
                break;
            case 40:
            case 50:
            case 70:
                badge = R.drawable.orders_state_wait_refund;
                break;
            case 60:
                badge = R.drawable.orders_state_outdate;
                break;
            case 65:
            case 66:
                badge = R.drawable.orders_state_debt;
                break;
            case 80:
                badge = R.drawable.orders_state_closed;
                break;
            case 90:
                badge = R.drawable.orders_state_finished;
                break;
            case 95:
                badge = R.drawable.orders_state_appraised;
                break;
            default:
                // Clearing the drawable matters for recycled list rows, which would otherwise keep
                // the badge of the order shown in them before.
                stateView.setImageDrawable(null);
                return;
        }
        stateView.setImageResource(badge);
    }

    /**
     * Time left to pay as minutes:seconds, e.g. 2705000 ms gives "45:05".
     */
    public static String formatCountDownTime(long millisUntilFinished) {
        // Integer division drops the milliseconds, so 59999 ms shows "00:59". Minutes are not
        // capped at 59, so 3600000 ms shows "60:00".
        long seconds = millisUntilFinished / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
