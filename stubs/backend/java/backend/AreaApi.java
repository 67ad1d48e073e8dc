// Stand-in for the app's API server (the real one can't be had): cities, provinces, scenic spots, the
// lists the app keeps (brands, bike types, banks) and the image upload.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.array;
import static backend.Backend.fail;
import static backend.Backend.lng;
import static backend.Backend.ok;
import static backend.Backend.str;

class AreaApi {

    /** Bikes in stock in the open shops of a city (or of a scenic spot when scenicId > 0). */
    static long capacity(Backend b, long cityCode, long scenicId) {
        long n = 0;
        for (JsonObject s : b.table("stores"))
            if (lng(s, "status") != 1 && (scenicId > 0 ? lng(s, "scenic_id") == scenicId : lng(s, "city_code") == cityCode))
                for (JsonObject bike : b.bikesOf(lng(s, "store_id"))) n += Math.max(0, lng(bike, "stock"));
        return n;
    }

    static boolean hasStores(Backend b, long cityCode) {
        for (JsonObject s : b.table("stores"))
            if (lng(s, "status") != 1 && lng(s, "city_code") == cityCode) return true;
        return false;
    }

    static void register(Backend b) {
        // cities that have shops, as NewCity
        b.route("/area/all_cities_include_stores", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : b.table("cities")) {
                if (!hasStores(b, lng(c, "city_code"))) continue;
                JsonObject o = Backend.copy(c, "districts");
                o.addProperty("capacity", capacity(b, lng(c, "city_code"), 0));
                list.add(o);
            }
            return ok(list);
        });

        // scenic spots, as NewCity (with their city's code and names)
        b.route("/scenic/list_all_scenic", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : b.table("scenics")) {
                JsonObject o = Backend.copy(s);
                JsonObject c = b.find("cities", "city_code", lng(s, "city_code"));
                if (c != null)
                    for (String k : new String[]{"city_name", "city_short_name", "province_name"}) o.addProperty(k, str(c, k));
                o.addProperty("capacity", capacity(b, 0, lng(s, "scenic_id")));
                list.add(o);
            }
            return ok(list);
        });

        // provinces with their cities: [{province, cities:[{city_code, city_name, districts}]}]
        b.route("/area/list", r -> {
            Map<String, JsonArray> byProvince = new LinkedHashMap<>();
            for (JsonObject c : b.table("cities")) {
                JsonObject city = new JsonObject();
                city.add("city_code", c.get("city_code"));
                city.add("city_name", c.get("city_name"));
                city.add("districts", c.get("districts"));
                byProvince.computeIfAbsent(str(c, "province_name"), k -> new JsonArray()).add(city);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byProvince.entrySet()) {
                JsonObject p = new JsonObject();
                p.addProperty("province", e.getKey());
                p.add("cities", e.getValue());
                list.add(p);
            }
            return ok(list);
        });

        b.route("/bike/brand_list", r -> ok(array(b.table("brands"))));
        b.route("/bike/type_list", r -> ok(array(b.table("bike_types"))));
        b.route("/bank/list", r -> ok(array(b.table("banks"))));

        // multipart field "file": keeps the bytes, answers {name, url, thumb}
        b.route("/upload/image", r -> {
            byte[] bytes = r.files.get("file");
            if (bytes == null || bytes.length == 0) return fail(Backend.ERR_PARAM, "没有收到图片");
            String ext = r.get("file", "").toLowerCase().endsWith(".png") ? ".png" : ".jpg";
            return ok(b.image(b.putImage(bytes, ext)), "上传成功");
        });
    }
}
