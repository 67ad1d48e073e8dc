// Stand-in for the app's API server (the real one can't be had): the /user/* routes of accounts and
// profiles (login, SMS codes, register, passwords, detail, update, logout, feedback, profile counts).
package backend;

import com.google.gson.JsonObject;

import static backend.Backend.fail;
import static backend.Backend.lng;
import static backend.Backend.ok;
import static backend.Backend.str;

class UserApi {
    static final int ERR_NO_USER = 1001, ERR_PASSWORD = 1002, ERR_MOBILE = 1003, ERR_CODE = 1004, ERR_DENIED = 1005;

    /** SMS code purposes by the app's `type` param: 0 registration, 1 forgotten password. */
    static String purpose(Backend.Req r) {
        return r.num("type") == 1 ? "forget" : "register";
    }

    static void checkPassword(String p) {
        if (p.length() < 6 || p.length() > 20) throw new Backend.Fail(Backend.ERR_PARAM, "密码长度须为6-20位");
    }

    static void checkMobile(String m) {
        if (!m.matches("1\\d{10}")) throw new Backend.Fail(ERR_MOBILE, "手机号不合法");
    }

    static void register(Backend b) {
        b.route("/user/login", r -> {
            JsonObject u = b.userByMobile(r.need("mobile"));
            if (u == null) return fail(ERR_NO_USER, "该手机号尚未注册");
            if (!str(u, "password").equals(r.get("password", ""))) return fail(ERR_PASSWORD, "密码错误");
            r.login(lng(u, "user_id"));
            return ok(b.userJson(u), "登录成功");
        });

        b.route("/user/send_code", r -> {
            String mobile = r.need("mobile");
            checkMobile(mobile);
            boolean known = b.userByMobile(mobile) != null;
            String purpose = purpose(r);
            if (purpose.equals("register") && known) return fail(ERR_MOBILE, "该手机号已注册");
            if (purpose.equals("forget") && !known) return fail(ERR_NO_USER, "该手机号尚未注册");
            b.sendCode(mobile, purpose);
            return ok(null, "验证码已发送");
        });

        // checks a code without using it up (registration sends it again)
        b.route("/user/verify_code", r -> {
            if (!b.checkCode(r.need("mobile"), purpose(r), r.need("verify_code")))
                return fail(ERR_CODE, "验证码错误或已过期");
            return ok(null, "验证通过");
        });

        b.route("/user/register", r -> {
            String mobile = r.need("mobile"), password = r.need("password");
            checkMobile(mobile);
            if (b.userByMobile(mobile) != null) return fail(ERR_MOBILE, "该手机号已注册");
            // the app sends the code as an int; our codes have no leading zero
            if (!b.checkCode(mobile, "register", String.valueOf(r.num("verify_code"))))
                return fail(ERR_CODE, "验证码错误或已过期");
            checkPassword(password);
            b.useCode(mobile, "register");
            JsonObject u = new JsonObject();
            u.addProperty("user_id", b.nextId("users", "user_id"));
            u.addProperty("mobile", mobile);
            u.addProperty("password", password);
            u.addProperty("nick_name", "用户" + mobile.substring(7));
            for (String k : new String[]{"real_name", "id_no", "qq", "weixin", "email", "avatar", "id_image"})
                u.addProperty(k, "");
            for (String k : new String[]{"gender", "age", "height", "id_status", "iscreditauthorization",
                    "user_capacity", "user_credit_amount", "user_valid_credit_amount"})
                u.addProperty(k, 0);
            b.table("users").add(u);
            r.login(lng(u, "user_id"));
            return ok(b.userJson(u), "注册成功");
        });

        // forgotten: mobile + verify_code + new_password; change: the session user's old_password + new_password
        b.route("/user/change_password", r -> {
            String password = r.need("new_password");
            JsonObject u;
            if (r.get("verify_code") != null) {
                String mobile = r.need("mobile");
                u = b.userByMobile(mobile);
                if (u == null) return fail(ERR_NO_USER, "该手机号尚未注册");
                if (!b.checkCode(mobile, "forget", r.need("verify_code"))) return fail(ERR_CODE, "验证码错误或已过期");
                checkPassword(password);
                b.useCode(mobile, "forget");
            } else {
                u = r.user();
                if (!str(u, "password").equals(r.get("old_password", ""))) return fail(ERR_PASSWORD, "原密码错误");
                checkPassword(password);
            }
            u.addProperty("password", password);
            return ok(null, "密码修改成功");
        });

        // by user_id when given, else the session's user
        b.route("/user/detail", r -> {
            JsonObject u = r.get("user_id") != null ? b.user(r.num("user_id")) : r.user();
            if (u == null) return fail(ERR_NO_USER, "用户不存在");
            return ok(b.userJson(u));
        });

        b.route("/user/update", r -> {
            JsonObject u = r.user();
            if (r.get("user_id") != null && r.num("user_id") != lng(u, "user_id")) return fail(ERR_DENIED, "无权修改该用户");
            boolean certified = lng(u, "id_status") == 20 || lng(u, "iscreditauthorization") == 1;
            for (String k : new String[]{"nick_name", "weixin", "qq", "email"})
                if (r.get(k) != null) u.addProperty(k, r.get(k).trim());
            for (String k : new String[]{"gender", "height", "age"})
                if (r.get(k) != null) u.addProperty(k, r.num(k));
            if (!r.get("avatar", "").isEmpty()) u.addProperty("avatar", r.get("avatar"));
            if (!certified) {
                // identity data may change until certified; a new ID number or picture goes to review
                boolean idChanged = false;
                for (String k : new String[]{"real_name", "id_no", "id_image"}) {
                    String v = r.get(k, "").trim();
                    if (!v.isEmpty() && !v.equals(str(u, k))) {
                        u.addProperty(k, v);
                        idChanged |= !k.equals("real_name");
                    }
                }
                if (idChanged) u.addProperty("id_status", 10);
            }
            String alipay = r.get("account_no_a", "").trim();
            if (!alipay.isEmpty()) MerchantApi.putAlipay(b, lng(u, "user_id"), alipay, str(u, "real_name"));
            return ok(b.userJson(u), "保存成功");
        });

        b.route("/user/logout", r -> {
            r.logout();
            return ok(null, "已退出登录");
        });

        b.route("/user/feedback", r -> {
            String content = r.need("content");
            if (content.length() > 200) return fail(Backend.ERR_PARAM, "反馈内容不能超过200字");
            JsonObject f = new JsonObject();
            f.addProperty("feedback_id", b.nextId("feedbacks", "feedback_id"));
            f.addProperty("user_id", r.userId());
            f.addProperty("content", content);
            f.addProperty("device_id", r.get("device_id", ""));
            f.addProperty("create_time", Backend.now());
            b.table("feedbacks").add(f);
            return ok(null, "反馈已提交");
        });

        // counts of the session user's shops, their bikes, payout accounts, feedbacks and rent orders
        b.route("/user/profile", r -> {
            long id = lng(r.user(), "user_id");
            int stores = 0, bikes = 0, feedbacks = 0, orders = 0;
            for (JsonObject s : b.table("stores"))
                if (lng(s, "user_id") == id) {
                    stores++;
                    bikes += b.bikesOf(lng(s, "store_id")).size();
                }
            for (JsonObject f : b.table("feedbacks")) if (lng(f, "user_id") == id) feedbacks++;
            for (JsonObject o : b.table("orders")) if (lng(o, "user_id") == id) orders++;
            JsonObject info = new JsonObject();
            info.addProperty("store", stores);
            info.addProperty("bike", bikes);
            info.addProperty("account", b.accountsOf(id).size());
            info.addProperty("feedback", feedbacks);
            info.addProperty("order_rent", orders);
            return ok(info);
        });
    }
}
