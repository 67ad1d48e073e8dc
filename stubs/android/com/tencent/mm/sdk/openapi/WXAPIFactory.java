// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry
// serves. Billing stand-in: the "WeChat app" behind it counts as installed, records the app ids
// registered and the requests sent, and pays nothing unless a test calls setPaying(true). Then a
// sent PayReq is paid: the stand-in tells the app's backend as the provider's server would, by
// POSTing method=wechat and prepay_id to <api_base_url>/payment/notify, off the main thread.
// Like the WeChat app, it then opens the app's <package>.wxapi.WXPayEntryActivity with the result:
// errCode 0 when paid, else -2 (cancelled), which IWXAPI.handleIntent hands to the screen.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final List<String> registeredAppIds = new ArrayList<String>();
    private static final List<PayReq> sentRequests = new ArrayList<PayReq>();
    private static volatile boolean paying;

    /**
     * appId is ignored, unlike the SDK, which binds the handle to it; every handle shares the
     * static lists and the paying switch.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext());
    }

    /** Test setting: whether sent payment requests are paid (default false: nothing is paid). */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** The app ids registered so far, oldest first. */
    public static synchronized List<String> getRegisteredAppIds() {
        return new ArrayList<String>(registeredAppIds);
    }

    /** The requests sent so far, oldest first. */
    public static synchronized List<PayReq> getSentRequests() {
        return new ArrayList<PayReq>(sentRequests);
    }

    /** Back to the defaults: not paying, nothing registered or sent. */
    public static synchronized void reset() {
        paying = false;
        registeredAppIds.clear();
        sentRequests.clear();
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            synchronized (WXAPIFactory.class) {
                registeredAppIds.add(appId);
            }
            return true;
        }

        @Override
        public boolean sendReq(final PayReq req) {
            synchronized (WXAPIFactory.class) {
                sentRequests.add(req);
            }
            if (paying) {
                final String url = context.getString(context.getResources().getIdentifier(
                        "api_base_url", "string", context.getPackageName())) + "/payment/notify";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        notifyPaid(url, req.prepayId);
                        openResult(0);
                    }
                }).start();
            } else {
                openResult(-2);
            }
            // Always true, even when no app was registered, where the SDK's sendReq returns false
            // for a request that fails its checks.
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
            handler.onResp(resp);
            return true;
        }

        /** Opens the app's WeChat pay result screen on the main thread, as the WeChat app does. */
        private void openResult(int errCode) {
            final Intent intent = new Intent()
                    .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .putExtra(EXTRA_ERR_CODE, errCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }

        private static void notifyPaid(String url, String prepayId) {
            try {
                byte[] body = ("method=wechat&prepay_id="
                        + URLEncoder.encode(prepayId == null ? "" : prepayId, "UTF-8")).getBytes("UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
                Log.i("WXAPIFactory", "payment notify answered " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                Log.w("WXAPIFactory", "payment notify failed", e);
            }
        }
    }
}
