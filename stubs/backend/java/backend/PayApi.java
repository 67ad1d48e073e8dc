// Stand-in for the app's API server (the real one can't be had): payment and deposit credit. /payment/pay
// signs what the Alipay or WeChat SDK needs for an order; the order stays unpaid until the provider's
// notice (POST /payment/notify, sent by the SDK stand-ins of stubs/android once a test sets them to
// pay). The deposit credit comes from an outside sign-in service, stood in for by two small pages
// served here: /zmxy/page asks for consent, /zmxy/grant authorises the user with a credit amount and
// leads back into the app through its JS bridge (window.selvedex_android.fromJsToQueryUserTrack).
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;

import static backend.Backend.fail;
import static backend.Backend.lng;
import static backend.Backend.ok;
import static backend.Backend.str;

class PayApi {
    static final int ERR_NOT_AUTHORISED = 100002;
    /** What the credit service grants: credit amount and capacity (bikes at once). */
    static final long GRANT_CREDIT = 2000, GRANT_CAPACITY = 2;
    static final String APP_ID = "wx0000000000standin", PARTNER_ID = "1900000000", SECRET = "stand-in-key";

    static String sign(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest((text + SECRET).getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(d);
    }

    /** The order paid: 20 (or 60 once a debt is paid), a message to the renter. */
    static String paid(Backend b, JsonObject o) {
        if (o == null) return fail(Backend.ERR_NOT_FOUND, "订单不存在");
        int s = OrderApi.status(o);
        if (s == 10 || s == 65 || s == 66) {
            o.addProperty("status", s == 10 ? 20 : 60);
            o.addProperty("debt_price", 0);
            o.addProperty("pay_time", Backend.now());
            OrderApi.tell(b, o, "支付成功", s == 10 ? "订单%s已支付成功，请按时到店提车。" : "订单%s欠款已付清，请尽快还车。");
        } else if (s != 20 && s != 60) {
            return fail(OrderApi.REFUSED, "订单已关闭");
        }
        return ok(null, "success");
    }

    static JsonObject credit(JsonObject u) {
        boolean authorised = lng(u, "iscreditauthorization") == 1;
        JsonObject c = new JsonObject();
        for (String k : new String[]{"user_capacity", "user_valid_credit_amount", "user_credit_amount"})
            c.addProperty(k, authorised ? lng(u, k) : 0);
        return c;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;padding:16px\"><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    static String bridge(String label, String value) {
        return "<p><a href=\"#\" onclick=\"window.selvedex_android.fromJsToQueryUserTrack('" + value + "');return false\">"
                + label + "</a></p>";
    }

    static void register(Backend b) {
        // pay_type 10 Alipay (data.pay_info), 20 WeChat (data: the PayReq fields); total_price must be the amount due
        b.route("/payment/pay", r -> {
            OrderApi.tick(b);
            JsonObject o = OrderApi.order(b, r);
            if (lng(o, "user_id") != lng(r.user(), "user_id")) return fail(OrderApi.ERR_DENIED, "只能支付自己的订单");
            int s = OrderApi.status(o);
            if (s != 10 && s != 65 && s != 66) return fail(OrderApi.REFUSED, "该订单当前无需支付");
            long due = s == 10 ? lng(o, "total_price") : lng(o, "debt_price");
            if (r.get("total_price") != null && r.num("total_price") != due) return fail(OrderApi.REFUSED, "支付金额有误");
            JsonObject data = new JsonObject();
            if (r.num("pay_type") == 10) {
                String info = "partner=\"" + PARTNER_ID + "\"&out_trade_no=\"" + lng(o, "order_id") + "\"&subject=\"租车订单"
                        + str(o, "order_no") + "\"&total_fee=\"" + due + "\"&notify_url=\"" + b.url("/payment/notify")
                        + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"45m\"";
                // The pay_info is signed with a SHA-256 digest of the text plus a fixed key and
                // labelled SHA256, whereas Alipay's mobile.securitypay.pay service signs with RSA.
                data.addProperty("pay_info", info + "&sign=\"" + sign(info) + "\"&sign_type=\"SHA256\"");
            } else if (r.num("pay_type") == 20) {
                String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
                o.addProperty("prepay_id", prepay);
                data.addProperty("appId", APP_ID);
                data.addProperty("partnerId", PARTNER_ID);
                data.addProperty("prepayId", prepay);
                data.addProperty("packageValue", "Sign=WXPay");
                data.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                data.addProperty("timeStamp", String.valueOf(Backend.now() / 1000));
                // The sign is a SHA-256 digest of appId, partnerId, prepayId, nonceStr and
                // timeStamp joined with the fixed key, whereas WeChat Pay signs the sorted
                // key=value pairs, package included, with MD5 or HMAC-SHA256.
                data.addProperty("sign", sign(APP_ID + PARTNER_ID + prepay + data.get("nonceStr").getAsString()
                        + data.get("timeStamp").getAsString()));
            } else {
                return fail(Backend.ERR_PARAM, "不支持的支付方式");
            }
            o.addProperty("pay_type", r.num("pay_type"));
            return ok(data);
        });

        // the provider's notice: method=alipay&out_trade_no=<order id> or method=wechat&prepay_id=<id>
        b.route("/payment/notify", r -> {
            OrderApi.tick(b);
            // A notice is taken on its method and order id or prepay id alone and carries no
            // signature here, whereas real Alipay and WeChat Pay payment notices are signed for
            // the receiving server to verify.
            if ("alipay".equals(r.get("method"))) {
                JsonObject o = b.find("orders", "order_id", r.num("out_trade_no"));
                return paid(b, o != null && lng(o, "pay_type") == 10 ? o : null);
            }
            if ("wechat".equals(r.get("method")))
                for (JsonObject o : b.table("orders"))
                    if (str(o, "prepay_id").equals(r.get("prepay_id", "-"))) return paid(b, o);
            return paid(b, null);
        });

        // by user_id when given, else the session's user; code 1 only once authorised (data always present)
        b.route("/user/get_user_credit", r -> {
            JsonObject u = r.get("user_id") != null ? b.user(r.num("user_id")) : r.user();
            if (u == null) return fail(UserApi.ERR_NO_USER, "用户不存在");
            JsonObject c = credit(u);
            if (lng(u, "iscreditauthorization") != 1) {
                JsonObject o = new JsonObject();
                o.addProperty("code", ERR_NOT_AUTHORISED);
                o.addProperty("message", "您还没有完成信用认证");
                o.add("data", c);
                return o.toString();
            }
            return ok(c);
        });

        // starts a sign-in at the credit service: data.url is its consent page
        b.route("/user/authorize_zmxy", r -> {
            JsonObject u = r.get("user_id") != null ? b.user(r.num("user_id")) : r.user();
            if (u == null) return fail(UserApi.ERR_NO_USER, "用户不存在");
            JsonObject t = new JsonObject();
            t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            t.addProperty("user_id", lng(u, "user_id"));
            t.addProperty("real_name", r.need("real_name"));
            t.addProperty("id_no", r.need("id_no").toUpperCase());
            b.table("zmxy_tokens").add(t);
            JsonObject data = new JsonObject();
            data.addProperty("url", b.url("/zmxy/page?token=" + str(t, "token")));
            return ok(data);
        });

        b.route("/zmxy/page", r -> {
            for (JsonObject t : b.table("zmxy_tokens"))
                if (str(t, "token").equals(r.get("token")))
                    return html("芝麻信用授权", "<p>" + str(t, "real_name").replace("&", "&amp;").replace("<", "&lt;") + "，授权后可使用信用额度免押金租车。</p>"
                            + "<p><a href=\"" + b.url("/zmxy/grant?token=" + str(t, "token")) + "\">同意授权</a></p>"
                            + bridge("暂不授权", ""));
            return html("授权链接已失效", bridge("返回", ""));
        });

        // consent: the user is identified and authorised with the granted credit (less what open orders use)
        b.route("/zmxy/grant", r -> {
            JsonObject t = null;
            for (JsonObject x : b.table("zmxy_tokens")) if (str(x, "token").equals(r.get("token"))) t = x;
            if (t == null) return html("授权链接已失效", bridge("返回", ""));
            b.table("zmxy_tokens").remove(t);
            JsonObject u = b.user(lng(t, "user_id"));
            long used = lng(u, "user_credit_amount") - lng(u, "user_valid_credit_amount");
            u.addProperty("real_name", str(t, "real_name"));
            u.addProperty("id_no", str(t, "id_no"));
            u.addProperty("id_status", 20);
            u.addProperty("iscreditauthorization", 1);
            u.addProperty("user_capacity", GRANT_CAPACITY);
            u.addProperty("user_credit_amount", GRANT_CREDIT);
            u.addProperty("user_valid_credit_amount", Math.max(0, GRANT_CREDIT - used));
            return html("授权成功", "<p>您的信用额度为 " + GRANT_CREDIT + " 元。</p>"
                    + bridge("查看信用额度", "gotoRent") + bridge("去租车", "gotoCredit"));
        });
    }
}
