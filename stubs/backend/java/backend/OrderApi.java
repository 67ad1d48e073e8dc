// Stand-in for the app's API server (the real one can't be had): rent orders. A renter orders a bike
// of a shop (checked against stock and dates, priced here, the credit covering part of the deposit);
// the shop confirms pick-up and return (the bill is settled from the real days); the renter may
// cancel; unpaid orders lapse after 45 minutes and late ones turn overdue. Lists, detail, the
// settlement bill and the order's SMS code. Every event leaves a message for the renter.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Backend.fail;
import static backend.Backend.lng;
import static backend.Backend.ok;
import static backend.Backend.str;

class OrderApi {
    /** A refusal the app shows as it is (the order form shows codes > 100000, the shop screens > 1000). */
    static final int REFUSED = 100001, ERR_DENIED = 1005, ERR_CODE = 1004;
    static final long DAY = 86_400_000L, PAY_TIME = 45 * 60_000L;
    static final Set<Integer> BILLED = Set.of(40, 50, 70, 90, 95);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(Backend.ZONE);

    static int status(JsonObject o) {
        return (int) lng(o, "status");
    }

    static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(Backend.ZONE).toLocalDate();
    }

    /** The session user's order (as renter, or as owner of its shop); Fail otherwise. */
    static JsonObject order(Backend b, Backend.Req r) {
        long uid = lng(r.user(), "user_id");
        JsonObject o = b.find("orders", "order_id", r.num("order_id"));
        if (o == null) throw new Backend.Fail(Backend.ERR_NOT_FOUND, "订单不存在");
        if (lng(o, "user_id") != uid && !isShop(o, uid)) throw new Backend.Fail(ERR_DENIED, "无权操作该订单");
        return o;
    }

    static boolean isShop(JsonObject o, long uid) {
        return lng(o.getAsJsonObject("store"), "user_id") == uid;
    }

    /** Time passes: unpaid orders lapse after 45 minutes, bikes not back the day after the end turn overdue. */
    static void tick(Backend b) {
        long now = Backend.now();
        for (JsonObject o : b.table("orders")) {
            if (status(o) == 10 && now >= lng(o, "create_time") + PAY_TIME) {
                o.addProperty("cancelTime", lng(o, "create_time") + PAY_TIME);
                close(b, o, 102);
                tell(b, o, "订单已取消", "订单%s超时未支付，已自动取消。");
            } else if (status(o) == 30 && now >= lng(o, "end_time") + DAY) {
                o.addProperty("status", 60);
            }
        }
    }

    /** Ends an order's hold: new status, the bike back in stock, the credit it used free again. */
    static void close(Backend b, JsonObject o, int status) {
        o.addProperty("status", status);
        JsonObject bike = b.find("bikes", "bike_id", lng(o, "bike_id"));
        if (bike != null) bike.addProperty("stock", lng(bike, "stock") + lng(o, "amount"));
        JsonObject u = b.user(lng(o, "user_id"));
        u.addProperty("user_valid_credit_amount", Math.min(lng(u, "user_credit_amount"),
                lng(u, "user_valid_credit_amount") + lng(o, "credit_deposit_price")));
    }

    /** A message to the renter about the order; %s in the text is the order number. */
    static void tell(Backend b, JsonObject o, String title, String text) {
        b.addMessage(lng(o, "user_id"), title, String.format(text, str(o, "order_no")), lng(o, "order_id"));
    }

    /** The order as OrderDetial reads it: times as strings of ms, store, bike, user (the shop keeper). */
    static JsonObject detail(Backend b, JsonObject o) {
        JsonObject d = Backend.copy(o, "prepay_id", "bill");
        for (String k : new String[]{"start_time", "end_time", "create_time", "get_time", "return_time"})
            d.addProperty(k, String.valueOf(lng(o, k)));
        d.addProperty("payCountdownTime", status(o) == 10 ? Math.max(0, lng(o, "create_time") + PAY_TIME - Backend.now()) : 0);
        JsonObject store = o.getAsJsonObject("store");
        d.add("store", b.storeJson(store, false));
        d.add("bike", b.bikeJson(o.getAsJsonObject("bike")));
        JsonObject keeper = b.user(lng(store, "user_id"));
        if (keeper != null) d.add("user", Backend.copy(b.userJson(keeper), "id_no", "id_image", "accounts"));
        return d;
    }

    /** A row of an order list as OrderList reads it. */
    static JsonObject row(Backend b, JsonObject o) {
        JsonObject bike = o.getAsJsonObject("bike"), x = new JsonObject();
        x.addProperty("order_id", lng(o, "order_id"));
        x.addProperty("order_no", str(o, "order_no"));
        x.addProperty("store_name", str(o.getAsJsonObject("store"), "name"));
        x.add("store_logo", b.image(str(o.getAsJsonObject("store"), "logo")));
        x.addProperty("brand_name", str(bike, "brand_name"));
        x.addProperty("brand_series", str(bike, "series"));
        x.addProperty("total_price", lng(o, "total_price"));
        x.addProperty("get_time", String.valueOf(lng(o, "get_time")));
        x.addProperty("status", status(o));
        JsonArray images = bike.getAsJsonArray("images");
        x.add("bikeImage", images == null || images.isEmpty() ? null : b.image(images.get(0).getAsString()));
        return x;
    }

    /** The order_status filter of /order/list: 1 all, 2 to pay, 3 unfinished, 4 finished, 5 refunding, 6 overdue. */
    static boolean matches(int filter, int s) {
        if (s == 102) return false; // lapsed or cancelled before payment: no list shows them
        switch (filter) {
            case 2: return s == 10;
            case 3: return s != 90 && s != 95;
            case 4: return s == 90 || s == 95;
            case 5: return s == 40 || s == 50 || s == 70;
            case 6: return s == 60 || s == 65 || s == 66;
            default: return true;
        }
    }

    static String time(long ms) {
        return ms == 0 ? "" : TIME.format(Instant.ofEpochMilli(ms));
    }

    /** The settlement bill (BillDetail) of an order ending now, rented for actDays days (0: cancelled). */
    static JsonObject bill(JsonObject o, long actDays) {
        long perDay = lng(o.getAsJsonObject("bike"), "rent_per_day"), paid = lng(o, "total_price");
        long rent = perDay * actDays * lng(o, "amount");
        JsonObject x = new JsonObject();
        x.addProperty("orderNo", str(o, "order_no"));
        x.addProperty("bookRentDays", (lng(o, "end_time") - lng(o, "start_time")) / DAY + 1);
        x.addProperty("actRentDays", actDays);
        x.addProperty("oneDayRentMoney", perDay);
        x.addProperty("actRentMoney", rent);
        x.addProperty("penalty", 0);
        x.addProperty("earnMoney", rent);
        x.addProperty("userPrePayAllMoney", paid);
        x.addProperty("deptMoney", Math.max(0, rent - paid));
        x.addProperty("refundToUserAllMoney", Math.max(0, paid - rent));
        x.addProperty("bookStartTimeStr", time(lng(o, "start_time")));
        x.addProperty("bookEndTimeStr", time(lng(o, "end_time")));
        x.addProperty("getTimeStr", time(lng(o, "get_time")));
        x.addProperty("returnTimeStr", time(lng(o, "return_time")));
        x.addProperty("applyRefundTimeStr", time(lng(o, lng(o, "cancelTime") != 0 ? "cancelTime" : "return_time")));
        x.addProperty("payTimeStr", time(lng(o, "pay_time")));
        x.addProperty("createTimeStr", time(lng(o, "create_time")));
        x.addProperty("cancelTimeStr", time(lng(o, "cancelTime")));
        x.addProperty("refundedTimeStr", "");
        return x;
    }

    static JsonObject create(Backend b, Backend.Req r) {
        JsonObject u = r.user(), bike = b.find("bikes", "bike_id", r.num("bike_id"));
        if (bike == null) throw new Backend.Fail(Backend.ERR_NOT_FOUND, "车辆不存在");
        if (r.num("store_id") != 0 && r.num("store_id") != lng(bike, "store_id")) throw new Backend.Fail(REFUSED, "该车不属于此车店");
        JsonObject store = b.find("stores", "store_id", lng(bike, "store_id"));
        if (lng(store, "user_id") == lng(u, "user_id")) throw new Backend.Fail(REFUSED, "亲，您不能租自己店的车吆！");
        long amount = r.get("amount") == null ? 1 : r.num("amount");
        if (amount < 1) throw new Backend.Fail(Backend.ERR_PARAM, "请选择所需数量");
        if (lng(bike, "stock") < amount) throw new Backend.Fail(REFUSED, "暂无车辆可出租");
        if (r.num("start_time") <= 0 || r.num("end_time") < r.num("start_time")) throw new Backend.Fail(Backend.ERR_PARAM, "请选择租车日期");
        LocalDate today = LocalDate.now(Backend.ZONE), from = day(r.num("start_time")), to = day(r.num("end_time"));
        if (from.isBefore(today)) throw new Backend.Fail(REFUSED, "起租日期不早于当前日期");
        if (from.isAfter(today.plusDays(3))) throw new Backend.Fail(REFUSED, "最多提前三天预定车辆");
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            if (b.freeOn(bike, Backend.dayStart(d)) < amount) throw new Backend.Fail(REFUSED, "所选日期已被预订，请重新选择");

        long days = ChronoUnit.DAYS.between(from, to) + 1, deposit = lng(bike, "deposit") * amount;
        long credit = lng(u, "iscreditauthorization") == 1 ? Math.min(deposit, lng(u, "user_valid_credit_amount")) : 0;
        long rent = lng(bike, "rent_per_day") * days * amount, id = b.nextId("orders", "order_id"), now = Backend.now();
        JsonObject o = new JsonObject();
        o.addProperty("order_id", id);
        o.addProperty("order_no", DateTimeFormatter.BASIC_ISO_DATE.format(today) + String.format("%06d", id));
        o.addProperty("user_id", lng(u, "user_id"));
        o.addProperty("store_id", lng(store, "store_id"));
        o.addProperty("bike_id", lng(bike, "bike_id"));
        o.add("store", store.deepCopy()); // as they were when ordered
        o.add("bike", bike.deepCopy());
        o.addProperty("amount", amount);
        o.addProperty("start_time", Backend.dayStart(from));
        o.addProperty("end_time", Backend.dayStart(to));
        o.addProperty("create_time", now);
        o.addProperty("pay_time", 0);
        o.addProperty("get_time", 0);
        o.addProperty("return_time", 0);
        o.addProperty("cancelTime", 0);
        o.addProperty("desc", r.get("desc", ""));
        o.addProperty("rent_price", rent);
        o.addProperty("credit_deposit_price", credit);
        o.addProperty("deposit_price", deposit - credit);
        o.addProperty("total_price", rent + deposit - credit);
        o.addProperty("debt_price", 0);
        o.addProperty("actual_rent_days", 0);
        o.addProperty("deal_code", String.valueOf(100000 + (int) (Math.random() * 900000)));
        o.addProperty("status", 10);
        b.table("orders").add(o);
        bike.addProperty("stock", lng(bike, "stock") - amount);
        u.addProperty("user_valid_credit_amount", lng(u, "user_valid_credit_amount") - credit);
        tell(b, o, "订单已生成", "订单%s已生成，请在45分钟内完成支付，逾期订单将自动取消。");
        return o;
    }

    static String verify(Backend b, Backend.Req r) {
        JsonObject o = order(b, r);
        long uid = lng(r.user(), "user_id"), now = Backend.now();
        int s = status(o);
        switch ((int) r.num("action")) {
            case 10: // the shop hands the bike over
                if (!isShop(o, uid)) return fail(ERR_DENIED, "只有店主可以确认提车");
                if (s != 20) return fail(REFUSED, "当前订单状态不能提车");
                o.addProperty("get_time", now);
                o.addProperty("status", 30);
                tell(b, o, "已提车", "订单%s已提车，祝您骑行愉快！请按时还车。");
                return ok(null, "提车成功");
            case 20: // the shop takes the bike back: settled from the days it was out
                if (!isShop(o, uid)) return fail(ERR_DENIED, "只有店主可以确认还车");
                if (s != 30 && s != 60) return fail(REFUSED, "当前订单状态不能还车");
                long days = Math.max(1, ChronoUnit.DAYS.between(day(lng(o, "get_time")), day(now)) + 1);
                o.addProperty("return_time", now);
                o.addProperty("actual_rent_days", days);
                o.add("bill", bill(o, days));
                close(b, o, 90);
                tell(b, o, "已还车", "订单%s已还车并完成结算，押金及多付租金将退回原账户。");
                return ok(null, "还车成功");
            case 100: // the renter cancels (with the SMS code when one is sent)
                if (lng(o, "user_id") != uid) return fail(ERR_DENIED, "只有租车人可以撤销订单");
                String mobile = str(b.user(uid), "mobile"), purpose = "order" + lng(o, "order_id");
                if (r.get("code") != null) {
                    if (!b.checkCode(mobile, purpose, r.get("code").trim())) return fail(ERR_CODE, "验证码错误或已过期");
                    b.useCode(mobile, purpose);
                }
                if (s != 10 && s != 20) return fail(REFUSED, "当前订单状态不能撤销");
                o.addProperty("cancelTime", now);
                if (s == 20) o.add("bill", bill(o, 0));
                close(b, o, s == 10 ? 102 : 40);
                tell(b, o, "订单已撤销", s == 10 ? "订单%s已撤销。" : "订单%s已撤销，已付款项将退回原账户。");
                return ok(null, "订单已撤销");
            default:
                return fail(Backend.ERR_PARAM, "未知操作");
        }
    }

    static void register(Backend b) {
        b.route("/bike/detail", r -> {
            tick(b);
            JsonObject bike = b.find("bikes", "bike_id", r.num("bike_id"));
            return bike == null ? fail(Backend.ERR_NOT_FOUND, "车辆不存在") : ok(b.bikeJson(bike));
        });

        // GET; the prices sent are the app's display, the order is priced here
        b.route("/order/create", r -> {
            tick(b);
            return ok(detail(b, create(b, r)), "订单生成成功");
        });

        b.route("/order/detail", r -> {
            tick(b);
            return ok(detail(b, order(b, r)));
        });

        // user_type 0: the session user's own orders; 1: the orders at the session user's shops.
        // Newest first; last_id = the last row's order_id of the page before.
        b.route("/order/list", r -> {
            tick(b);
            long uid = lng(r.user(), "user_id"), last = r.num("last_id");
            int size = (int) (r.num("page_size") > 0 ? r.num("page_size") : 10), filter = (int) r.num("order_status");
            Set<Long> shops = new HashSet<>();
            for (JsonObject s : b.table("stores")) if (lng(s, "user_id") == uid) shops.add(lng(s, "store_id"));
            List<JsonObject> all = new ArrayList<>(b.table("orders"));
            all.sort((x, y) -> Long.compare(lng(y, "order_id"), lng(x, "order_id")));
            JsonArray page = new JsonArray();
            for (JsonObject o : all) {
                boolean mine = r.num("user_type") == 1 ? shops.contains(lng(o, "store_id")) : lng(o, "user_id") == uid;
                if (mine && matches(filter, status(o)) && (last == 0 || lng(o, "order_id") < last) && page.size() < size)
                    page.add(row(b, o));
            }
            return ok(page);
        });

        b.route("/order/verify_code", r -> {
            tick(b);
            return verify(b, r);
        });

        // a code for the order's renter (the SMS gateway stand-in keeps it: Backend.lastCode(mobile))
        b.route("/order/send_code", r -> {
            tick(b);
            JsonObject o = order(b, r);
            b.sendCode(str(b.user(lng(o, "user_id")), "mobile"), "order" + lng(o, "order_id"));
            return ok(null, "验证码已发送");
        });

        b.route("/order/completed_order_account_bill", r -> {
            tick(b);
            JsonObject o = order(b, r);
            if (!BILLED.contains(status(o)) || !o.has("bill")) return fail(REFUSED, "订单尚未结算");
            return ok(o.getAsJsonObject("bill"));
        });
    }
}
