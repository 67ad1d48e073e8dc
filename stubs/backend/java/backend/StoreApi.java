// Stand-in for the app's API server (the real one can't be had): what renters browse, i.e. shops and
// bikes of a city or scenic spot (keyword, paging, nearest first), shop info, and the bike filter.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.dbl;
import static backend.Backend.fail;
import static backend.Backend.lng;
import static backend.Backend.ok;
import static backend.Backend.str;

class StoreApi {

    static boolean contains(JsonObject o, String kw, String... keys) {
        if (kw.isEmpty()) return true;
        for (String k : keys) if (str(o, k).contains(kw)) return true;
        return false;
    }

    /** Open shops of the request's city_code (all cities when absent), or of its scenic_id; nearest to `center` first. */
    static List<JsonObject> stores(Backend b, Backend.Req r, boolean scenic, String keyword) {
        long code = r.num("city_code"), scenicId = r.num("scenic_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : b.table("stores")) {
            if (lng(s, "status") == 1) continue;
            if (scenic ? lng(s, "scenic_id") != scenicId || scenicId == 0 : code != 0 && lng(s, "city_code") != code) continue;
            if (contains(s, keyword, "name", "street", "district", "main_business")) list.add(s);
        }
        String[] center = r.get("center", "").split(",");
        if (center.length == 2) {
            try {
                double lat = Double.parseDouble(center[0].trim()), lng = Double.parseDouble(center[1].trim());
                double k = Math.cos(Math.toRadians(lat));
                list.sort(Comparator.comparingDouble(s -> Math.pow(dbl(s, "latitude") - lat, 2)
                        + Math.pow((dbl(s, "longitude") - lng) * k, 2)));
            } catch (NumberFormatException ignored) {
                // no usable centre: keep the shops' order
            }
        }
        return list;
    }

    /** Bikes of those shops (optionally of one store_id) matching the keyword. */
    static List<JsonObject> bikes(Backend b, Backend.Req r, boolean scenic) {
        String kw = r.get("keyword", "").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : stores(b, r, scenic, "")) {
            if (r.num("store_id") > 0 && lng(s, "store_id") != r.num("store_id")) continue;
            for (JsonObject bike : b.bikesOf(lng(s, "store_id")))
                if (contains(bike, kw, "brand_name", "series", "model", "color", "desc") || str(s, "name").contains(kw))
                    list.add(bike);
        }
        return list;
    }

    static JsonArray storePage(Backend b, Backend.Req r, boolean scenic) {
        JsonArray a = new JsonArray();
        for (JsonObject s : Backend.page(stores(b, r, scenic, r.get("keyword", "").trim()), r)) a.add(b.storeJson(s, true));
        return a;
    }

    static JsonArray bikePage(Backend b, List<JsonObject> bikes, Backend.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject bike : Backend.page(bikes, r)) a.add(b.bikeJson(bike));
        return a;
    }

    /** Named brands the filter offers, by id (the filter sends their 1-based position as brand_id). */
    static List<JsonObject> filterBrands(Backend b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject br : b.table("brands")) if (!str(br, "name").equals("其它")) list.add(br);
        list.sort(Comparator.comparingLong(br -> lng(br, "brand_id")));
        return list;
    }

    /** Five rent-per-day bands spread over the bikes' rents: below s, s-2s, 2s-3s, 3s-4s, 4s and up. */
    static JsonArray priceBands(Backend b) {
        long max = 0;
        for (JsonObject bike : b.table("bikes")) max = Math.max(max, lng(bike, "rent_per_day"));
        long step = Math.max(10, (max / 5 + 9) / 10 * 10);
        JsonArray bands = new JsonArray();
        for (int i = 0; i < 5; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("rent_per_day_low", i * step);
            p.addProperty("rent_per_day_high", i == 4 ? 0 : (i + 1) * step);
            bands.add(p);
        }
        return bands;
    }

    /** True when the bike passes the FiltrateToServer filter (brand positions, rent band, type, free days). */
    static boolean matches(Backend b, JsonObject bike, JsonObject f, List<JsonObject> brands) {
        if (f.has("brand_id") && f.get("brand_id").isJsonArray() && f.getAsJsonArray("brand_id").size() > 0) {
            boolean any = false, listed = false; // listed: among the ten brands the filter shows
            for (int i = 0; i < brands.size() && i < 10; i++) listed |= lng(brands.get(i), "brand_id") == lng(bike, "brand_id");
            for (JsonElement e : f.getAsJsonArray("brand_id")) {
                int pos = e.getAsString().matches("-?\\d+") ? Integer.parseInt(e.getAsString()) : 0;
                if (pos == -1 ? !listed : pos >= 1 && pos <= brands.size() && lng(brands.get(pos - 1), "brand_id") == lng(bike, "brand_id"))
                    any = true;
            }
            if (!any) return false;
        }
        long rent = lng(bike, "rent_per_day");
        if (!str(f, "rent_per_day_low").isEmpty() && rent < lng(f, "rent_per_day_low")) return false;
        if (lng(f, "rent_per_day_high") > 0 && rent > lng(f, "rent_per_day_high")) return false;
        if (!str(f, "bike_type").isEmpty() && lng(f, "bike_type") != lng(bike, "type")) return false;
        long start = lng(f, "start_time"), end = Math.max(start, lng(f, "end_time"));
        if (start > 0) {
            LocalDate d = Instant.ofEpochMilli(start).atZone(Backend.ZONE).toLocalDate();
            for (int i = 0; i < 31 && Backend.dayStart(d) <= end; i++, d = d.plusDays(1))
                if (b.freeOn(bike, Backend.dayStart(d)) <= 0) return false;
        } else if (lng(bike, "stock") <= 0) {
            return false;
        }
        return true;
    }

    static void register(Backend b) {
        // GET and POST; the list key is data for both StoreListResponse and StoreCompactListResponse
        b.route("/store/list", r -> ok(storePage(b, r, false)));
        b.route("/store/list_by_scenic_key", r -> ok(storePage(b, r, true)));
        b.route("/bike/list", r -> ok(bikePage(b, bikes(b, r, false), r)));
        b.route("/bike/list_by_scenic_key", r -> ok(bikePage(b, bikes(b, r, true), r)));

        b.route("/store/info", r -> {
            JsonObject s = b.find("stores", "store_id", r.num("store_id"));
            if (s == null) return fail(Backend.ERR_NOT_FOUND, "车店不存在");
            return ok(b.storeJson(s, true));
        });

        b.route("/bike/preseek", r -> {
            JsonObject f = new JsonObject();
            f.add("brand", Backend.array(filterBrands(b)));
            f.add("price", priceBands(b));
            return ok(f);
        });

        // city_code + param (the Gson JSON of FiltrateToServer), paged
        b.route("/bike/seek", r -> {
            JsonObject f;
            try {
                f = JsonParser.parseString(r.get("param", "{}")).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(Backend.ERR_PARAM, "筛选条件无效");
            }
            List<JsonObject> brands = filterBrands(b), hits = new ArrayList<>();
            for (JsonObject bike : bikes(b, r, false)) if (matches(b, bike, f, brands)) hits.add(bike);
            return ok(bikePage(b, hits, r));
        });
    }
}
