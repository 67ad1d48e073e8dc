// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), whose served versions lack the
// one-argument pay(String) the app calls. Billing stand-in: pay() answers "cancelled by the user"
// (resultStatus 6001) unless a test calls setPaying(true). Then it pays: it tells the app's
// backend as the provider's server would, by POSTing method=alipay and the order info's
// out_trade_no to <api_base_url>/payment/notify, and answers resultStatus 9000. Like the real
// call, pay() blocks, so the app calls it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static final Pattern OUT_TRADE_NO = Pattern.compile("out_trade_no=\"([^\"]*)\"");
    private static volatile boolean paying;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test setting: whether pay() pays (default false: every payment is cancelled). */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Pays the order the signed order info describes; answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo) {
        // No payment screen is shown here, unlike the SDK, whose pay opens Alipay's cashier and
        // waits for the user.
        if (!paying) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        Matcher matcher = OUT_TRADE_NO.matcher(orderInfo == null ? "" : orderInfo);
        String outTradeNo = matcher.find() ? matcher.group(1) : "";
        String url = activity.getString(activity.getResources().getIdentifier(
                "api_base_url", "string", activity.getPackageName())) + "/payment/notify";
        try {
            byte[] body = ("method=alipay&out_trade_no=" + URLEncoder.encode(outTradeNo, "UTF-8"))
                    .getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                return "resultStatus={4000};memo={订单支付失败};result={}";
            }
        } catch (Exception e) {
            Log.w("PayTask", "payment notify failed", e);
            return "resultStatus={6002};memo={网络连接出错};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
