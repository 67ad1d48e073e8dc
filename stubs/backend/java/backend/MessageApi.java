// Stand-in for the app's API server (the real one can't be had): the session user's messages. They are
// made by the server's own events (Backend.addMessage, called by the order and payment routes).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.lng;
import static backend.Backend.ok;

class MessageApi {
    static void register(Backend b) {
        // newest first; last_id = the last message_id of the page before; type 0 = all types
        b.route("/user/message_list", r -> {
            OrderApi.tick(b);
            long uid = lng(r.user(), "user_id"), last = r.num("last_id"), type = r.num("type");
            int size = (int) (r.num("page_size") > 0 ? r.num("page_size") : 10);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject m : b.table("messages"))
                if (lng(m, "user_id") == uid && (type == 0 || lng(m, "type") == type) && (last == 0 || lng(m, "message_id") < last))
                    all.add(m);
            all.sort((x, y) -> Long.compare(lng(y, "message_id"), lng(x, "message_id")));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            reply.addProperty("message", "ok");
            reply.add("data", Backend.array(all.subList(0, Math.min(size, all.size()))));
            reply.addProperty("has_more", all.size() > size);
            reply.addProperty("current_time", Backend.now());
            return reply.toString();
        });

        // marks the message read and returns it
        b.route("/user/message_info", r -> {
            JsonObject m = b.find("messages", "message_id", r.num("message_id"));
            if (m == null || lng(m, "user_id") != lng(r.user(), "user_id")) return fail(Backend.ERR_NOT_FOUND, "消息不存在");
            m.addProperty("status", 1);
            return ok(m);
        });
    }
}
