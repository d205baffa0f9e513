// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Account endpoints: login/logout (UserDP), buyer info (FragmentUser) and the
// chat partner list (FragmentTempChatList).
package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {
    static final String UNKNOWN_USER = "1006";
    static final String WRONG_PASSWORD = "1007";

    private AccountApi() {}

    static void register(ApiServer s) {
        s.route("user/login", AccountApi::login);
        s.route("user/loginOut", AccountApi::loginOut);
        s.route("user/buyerInfo", AccountApi::buyerInfo);
        s.route("user/myTalk", AccountApi::myTalk);
    }

    /** username (name, mobile or email) + password -> the user's fields and a new token. */
    static Reply login(Req req) {
        String name = req.param("username", "");
        String password = req.param("password", "");
        if (name.isEmpty() || password.isEmpty()) return Reply.error(ApiError.BAD_INPUT, "用户名和密码不能为空");
        Store st = req.store();
        Row u = st.first("user", "name", name);
        if (u == null) u = st.first("user", "mobile", name);
        if (u == null) u = st.first("user", "email", name);
        if (u == null) return Reply.error(UNKNOWN_USER, "用户不存在");
        if (!u.is("password", password)) return Reply.error(WRONG_PASSWORD, "密码不正确");
        Map<String, Object> data = u.pick("id", "name", "nickname", "email", "mobile", "avatar");
        data.put("token", st.login(u));
        return Reply.ok("登录成功", data);
    }

    /** Drops the request's token. */
    static Reply loginOut(Req req) {
        req.user();
        req.store().logout(req.token());
        return Reply.ok("退出成功", new LinkedHashMap<>());
    }

    /** The user as an employer: nickname, avatar, tasks published, mean scores given by witkeys. */
    static Reply buyerInfo(Req req) {
        Row u = req.user();
        Store st = req.store();
        List<Row> ratings = st.where("evaluation", r -> r.is("to_uid", u.id()) && r.is("role", "buyer"));
        Map<String, Object> data = u.pick("id", "name", "nickname", "avatar");
        data.put("taskNum", st.where("task", "uid", u.id()).size());
        data.put("speed_score", mean(ratings, "speed_score"));
        data.put("attitude_score", mean(ratings, "attitude_score"));
        return Reply.ok(data);
    }

    /** Mean of a score field with one decimal, "0.0" with no rows. */
    static String mean(List<Row> rows, String field) {
        if (rows.isEmpty()) return "0.0";
        BigDecimal sum = BigDecimal.ZERO;
        for (Row r : rows) sum = sum.add(r.dec(field));
        return sum.divide(BigDecimal.valueOf(rows.size()), 1, RoundingMode.HALF_UP).toString();
    }

    /**
     * Everyone the user has exchanged messages with, latest conversation first:
     * friend_uid, nickname, avatar, num = messages from them the user has not read.
     */
    static Reply myTalk(Req req) {
        Row u = req.user();
        Store st = req.store();
        Map<String, String> latest = new LinkedHashMap<>(); // friend id -> latest created_at
        for (Row m : st.rows("message")) {
            String friend = m.is("from_uid", u.id()) ? m.str("to_uid") : m.is("to_uid", u.id()) ? m.str("from_uid") : null;
            if (friend == null) continue;
            if (m.str("created_at").compareTo(latest.getOrDefault(friend, "")) >= 0) latest.put(friend, m.str("created_at"));
        }
        List<String> friends = new ArrayList<>(latest.keySet());
        friends.sort((a, b) -> latest.get(b).compareTo(latest.get(a)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String fid : friends) {
            Row f = st.byId("user", fid);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("friend_uid", fid);
            item.put("nickname", f == null ? "" : f.str("nickname"));
            item.put("avatar", f == null ? "" : f.str("avatar"));
            item.put("num", st.where("message", m -> m.is("from_uid", fid) && m.is("to_uid", u.id()) && m.is("is_read", 0)).size());
            list.add(item);
        }
        return Reply.ok(list);
    }
}
