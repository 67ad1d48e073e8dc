// Stand-in for the app's API server (the real one can't be had): the /merchant/* routes of a shop
// manager (the session's user): own shops, their bikes, and payout accounts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.lng;
import static backend.Backend.ok;
import static backend.Backend.str;

class MerchantApi {
    static final int ERR_DENIED = 1005;

    /** A store of the session's user, else Fail. */
    static JsonObject ownStore(Backend b, Backend.Req r, long storeId) {
        JsonObject s = b.find("stores", "store_id", storeId);
        if (s == null || lng(s, "user_id") != lng(r.user(), "user_id")) throw new Backend.Fail(ERR_DENIED, "请选择您自己的车店");
        return s;
    }

    /** A bike in a store of the session's user, else Fail. */
    static JsonObject ownBike(Backend b, Backend.Req r) {
        JsonObject bike = b.find("bikes", "bike_id", r.num("bike_id"));
        if (bike == null) throw new Backend.Fail(Backend.ERR_NOT_FOUND, "车辆不存在");
        ownStore(b, r, lng(bike, "store_id"));
        return bike;
    }

    /** Sets the user's one Alipay account (type 10), replacing any earlier one. */
    static JsonObject putAlipay(Backend b, long userId, String accountNo, String realName) {
        b.table("accounts").removeIf(a -> lng(a, "user_id") == userId && lng(a, "type") == 10);
        JsonObject a = new JsonObject();
        a.addProperty("account_id", b.nextId("accounts", "account_id"));
        a.addProperty("user_id", userId);
        a.addProperty("type", 10);
        a.addProperty("account_no", accountNo);
        a.addProperty("status", 0);
        a.addProperty("real_name", realName);
        a.addProperty("bank_id", 0);
        a.addProperty("bank_name", "");
        a.addProperty("branch", "");
        b.table("accounts").add(a);
        return a;
    }

    /** Copies the bike fields a request sends onto a bike (absent ones stay), checked like the app's form. */
    static void fillBike(Backend b, Backend.Req r, JsonObject bike) {
        if (r.get("store_id") != null || !bike.has("store_id"))
            bike.addProperty("store_id", lng(ownStore(b, r, r.num("store_id")), "store_id"));
        if (r.get("brand_id") != null || !bike.has("brand_id")) {
            JsonObject brand = b.find("brands", "brand_id", r.num("brand_id"));
            if (brand == null) throw new Backend.Fail(Backend.ERR_PARAM, "请选择自行车品牌");
            bike.addProperty("brand_id", lng(brand, "brand_id"));
            bike.addProperty("brand_name", str(brand, "name"));
        }
        for (String k : new String[]{"series", "model", "color", "desc", "frame_size_unit"})
            if (r.get(k) != null || !bike.has(k)) bike.addProperty(k, r.get(k, "").trim());
        for (String k : new String[]{"type", "price", "rent_per_day", "rent_per_hour", "deposit", "stock"})
            if (r.get(k) != null || !bike.has(k)) bike.addProperty(k, Math.max(0, (long) r.dbl(k)));
        if (r.get("frame_size") != null || !bike.has("frame_size")) bike.addProperty("frame_size", r.dbl("frame_size"));
        if (r.get("images") != null || !bike.has("images")) {
            JsonArray images = new JsonArray();
            for (String n : r.get("images", "").split(",")) if (!n.trim().isEmpty()) images.add(n.trim());
            bike.add("images", images);
        }
        if (str(bike, "series").isEmpty()) throw new Backend.Fail(Backend.ERR_PARAM, "车辆型号不能为空");
        if (lng(bike, "rent_per_day") <= 0) throw new Backend.Fail(Backend.ERR_PARAM, "无效的日租价格");
    }

    static void register(Backend b) {
        b.route("/merchant/store/list", r -> {
            long id = lng(r.user(), "user_id");
            JsonArray list = new JsonArray();
            for (JsonObject s : b.table("stores")) if (lng(s, "user_id") == id) list.add(b.storeJson(s, false));
            return ok(list);
        });

        // store_id absent or 0: a new shop of the session's user; else an edit of an own shop
        b.route("/merchant/store/save", r -> {
            JsonObject u = r.user();
            JsonObject s;
            if (r.num("store_id") > 0) {
                s = ownStore(b, r, r.num("store_id"));
            } else {
                s = new JsonObject();
                s.addProperty("store_id", b.nextId("stores", "store_id"));
                s.addProperty("user_id", lng(u, "user_id"));
                s.addProperty("status", 3); // no review step here: a new shop opens at once
                s.addProperty("scenic_id", 0);
                s.addProperty("logo", "");
                s.addProperty("main_business", "");
                s.addProperty("owner_name", str(u, "real_name"));
            }
            JsonObject city = null;
            for (JsonObject c : b.table("cities"))
                if (!r.get("city", "").isEmpty() && str(c, "city_name").startsWith(r.get("city"))) city = c;
            if (city == null && !s.has("city_code")) return fail(Backend.ERR_PARAM, "请选择所在城市");
            String name = r.get("name", str(s, "name")).trim();
            if (name.isEmpty()) return fail(Backend.ERR_PARAM, "车店名称不能为空");
            s.addProperty("name", name);
            for (String k : new String[]{"telephone", "district", "street", "main_business"})
                if (r.get(k) != null) s.addProperty(k, r.get(k).trim());
            if (city != null) {
                s.addProperty("city_code", lng(city, "city_code"));
                s.addProperty("city", str(city, "city_name"));
                s.addProperty("province", r.get("province", str(city, "province_name")));
            }
            // a shop without a position sits at its city's centre
            double lat = r.dbl("latitude"), lng = r.dbl("longitude");
            JsonObject at = city != null ? city : s;
            s.addProperty("latitude", lat != 0 ? lat : Backend.dbl(at, "latitude"));
            s.addProperty("longitude", lng != 0 ? lng : Backend.dbl(at, "longitude"));
            if (r.num("store_id") <= 0) b.table("stores").add(s);
            return ok(b.storeJson(s, false), "保存成功");
        });

        // all bikes of the session user's shops, or of one own store_id
        b.route("/merchant/bike/list", r -> {
            long id = lng(r.user(), "user_id");
            if (r.num("store_id") > 0) ownStore(b, r, r.num("store_id"));
            List<JsonObject> bikes = new ArrayList<>();
            for (JsonObject s : b.table("stores"))
                if (lng(s, "user_id") == id && (r.num("store_id") <= 0 || lng(s, "store_id") == r.num("store_id")))
                    bikes.addAll(b.bikesOf(lng(s, "store_id")));
            JsonArray list = new JsonArray();
            for (JsonObject bike : bikes) list.add(b.bikeJson(bike));
            return ok(list);
        });

        // any bike (renters' BikeInfoActivity reads it too)
        b.route("/merchant/bike/info", r -> {
            JsonObject bike = b.find("bikes", "bike_id", r.num("bike_id"));
            if (bike == null) return fail(Backend.ERR_NOT_FOUND, "车辆不存在");
            return ok(b.bikeJson(bike));
        });

        b.route("/merchant/bike/add", r -> {
            JsonObject bike = new JsonObject();
            bike.addProperty("bike_id", b.nextId("bikes", "bike_id"));
            fillBike(b, r, bike);
            b.table("bikes").add(bike);
            return ok(b.bikeJson(bike), "添加成功");
        });

        b.route("/merchant/bike/update", r -> {
            JsonObject bike = ownBike(b, r);
            JsonObject changed = bike.deepCopy();
            fillBike(b, r, changed); // checks everything before the bike changes
            for (String k : changed.keySet()) bike.add(k, changed.get(k));
            return ok(b.bikeJson(bike), "保存成功");
        });

        b.route("/merchant/bike/delete", r -> {
            b.table("bikes").remove(ownBike(b, r));
            return ok(null, "删除成功");
        });

        b.route("/merchant/account/list", r -> ok(Backend.array(b.accountsOf(lng(r.user(), "user_id")))));

        // type 10 Alipay (one per user: replaces), 30 bank card
        b.route("/merchant/account/add", r -> {
            JsonObject u = r.user();
            long uid = lng(u, "user_id");
            String no = r.need("account_no");
            if (r.num("type") == 10) return ok(putAlipay(b, uid, no, str(u, "real_name")), "添加成功");
            if (r.num("type") != 30) return fail(Backend.ERR_PARAM, "不支持的账户类型");
            if (!no.matches("\\d{12,19}")) return fail(Backend.ERR_PARAM, "银行卡号不合法");
            JsonObject bank = b.find("banks", "bank_id", r.num("bank_id"));
            if (bank == null) return fail(Backend.ERR_PARAM, "请选择开户银行");
            JsonObject a = new JsonObject();
            a.addProperty("account_id", b.nextId("accounts", "account_id"));
            a.addProperty("user_id", uid);
            a.addProperty("type", 30);
            a.addProperty("account_no", no);
            a.addProperty("status", 0);
            a.addProperty("real_name", r.need("real_name"));
            a.addProperty("bank_id", lng(bank, "bank_id"));
            a.addProperty("bank_name", str(bank, "bank_name"));
            a.addProperty("branch", r.need("branch"));
            b.table("accounts").add(a);
            return ok(a, "添加成功");
        });

        b.route("/merchant/account/delete", r -> {
            long uid = lng(r.user(), "user_id");
            JsonObject a = b.find("accounts", "account_id", r.num("account_id"));
            if (a == null || lng(a, "user_id") != uid) return fail(Backend.ERR_NOT_FOUND, "账户不存在");
            b.table("accounts").remove(a);
            return ok(null, "删除成功");
        });
    }
}
