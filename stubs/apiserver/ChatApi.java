// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Chat endpoints (ChatDP): the history between two users, the follow state and
// the read status of messages.
package apiserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {
    /** The fields of a message as the app reads them, in ImMessageList and from the relay. */
    static final String[] MESSAGE = { "id", "from_uid", "to_uid", "content", "created_at" };

    private ChatApi() {}

    static void register(ApiServer s) {
        s.route("user/ImMessageList", ChatApi::imMessageList);
        s.route("user/isFocusUser", ChatApi::isFocusUser);
        s.route("user/addAttention", ChatApi::addAttention);
        s.route("user/deleteUser", ChatApi::deleteUser);
        s.route("user/updateMessStatus", ChatApi::updateMessStatus);
    }

    /**
     * Messages between the user and to_uid, oldest first, as {"data":{"data":[..]}}: with
     * paginate_num n > 0 the latest n below message_id (or of all); with -1 all above message_id.
     */
    static Reply imMessageList(Req req) {
        Row u = req.user();
        String other = req.need("to_uid");
        int n = req.intParam("paginate_num", 20);
        int from = req.intParam("message_id", n < 0 ? 0 : Integer.MAX_VALUE);
        List<Row> found = req.store().where("message", m -> (m.is("from_uid", u.id()) && m.is("to_uid", other)
                || m.is("from_uid", other) && m.is("to_uid", u.id())) && (n < 0 ? m.num("id") > from : m.num("id") < from));
        found.sort(Comparator.comparingInt(m -> m.num("id")));
        if (n > 0) found = found.subList(Math.max(0, found.size() - n), found.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Row m : found) list.add(m.pick(MESSAGE));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", list);
        return Reply.ok(data);
    }

    /** The user's follow of another user (table attention: uid follows focus_uid), or null. */
    private static Row attention(Req req, String other) {
        Row u = req.user();
        List<Row> found = req.store().where("attention", r -> r.is("uid", u.id()) && r.is("focus_uid", other));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The message tells the state: 已关注 or 未关注. */
    static Reply isFocusUser(Req req) {
        return Reply.ok(attention(req, req.need("to_uid")) == null ? "未关注" : "已关注", new LinkedHashMap<>());
    }

    static Reply addAttention(Req req) {
        String other = req.need("focus_uid");
        if (attention(req, other) != null) return Reply.error(ApiError.BAD_INPUT, "已关注该用户");
        if (req.store().byId("user", other) == null) return Reply.error(AccountApi.UNKNOWN_USER, "用户不存在");
        req.store().insert("attention", Row.of("uid", req.user().id(), "focus_uid", other, "created_at", Store.now()));
        return Reply.ok("关注成功", new LinkedHashMap<>());
    }

    /** Ends the follow of user id. */
    static Reply deleteUser(Req req) {
        Row a = attention(req, req.need("id"));
        if (a == null) return Reply.error(ApiError.BAD_INPUT, "未关注该用户");
        req.store().remove("attention", a.id());
        return Reply.ok("取消关注成功", new LinkedHashMap<>());
    }

    /** Marks the messages from from_uid to the user read (user/myTalk counts the unread ones). */
    static Reply updateMessStatus(Req req) {
        Row u = req.user();
        String from = req.need("from_uid");
        for (Row m : req.store().where("message", m -> m.is("from_uid", from) && m.is("to_uid", u.id()))) m.set("is_read", 1);
        return Reply.ok("更新成功", new LinkedHashMap<>());
    }
}
