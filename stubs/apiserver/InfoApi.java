// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Information endpoints: categories and skills (IndustryDP), the district tree
// (CityDP), slides (IndexDP), help centre and feedback (OtherDP), system messages (ChatDP) and
// "about us" (UserDP).
package apiserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class InfoApi {
    static final int HOT_CATES = 6;

    private InfoApi() {}

    static void register(ApiServer s) {
        s.route("hotCate", InfoApi::hotCate);
        s.route("taskCate", InfoApi::taskCate);
        s.route("user/skill", r -> Reply.ok(cates(r.store(), "0")));
        s.route("user/secondSkill", InfoApi::secondSkill);
        s.route("user/skillSave", InfoApi::skillSave);
        s.route("task/district", InfoApi::district);
        s.route("user/slideInfo", r -> Reply.ok(r.store().rows("slide").stream().map(a -> a.pick("ad_file", "ad_url")).toList()));
        s.route("user/helpCenter", InfoApi::helpCenter);
        s.route("user/feedbackInfo", InfoApi::feedbackInfo);
        s.route("user/messageList", InfoApi::messageList);
        s.route("user/aboutUs", r -> Reply.ok(r.store().first("article", "name", "about").pick("title", "content")));
    }

    // ---- categories and skills (table cate; user_skill = uid + cate_id) ----

    /**
     * The categories under pid (in seed order) with sort (1-based place among them), pic and
     * choose_num: how many skills users chose in the category or below it.
     */
    static List<Map<String, Object>> cates(Store st, String pid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Row c : st.where("cate", "pid", pid)) {
            Map<String, Object> m = c.pick("id", "pid", "name", "pic");
            m.put("sort", list.size() + 1);
            m.put("choose_num", st.where("user_skill", s -> s.is("cate_id", c.id()) || MallApi.parentCate(st, s.str("cate_id")).equals(c.id())).size());
            list.add(m);
        }
        return list;
    }

    /** The HOT_CATES second-level categories most chosen as skills. */
    static Reply hotCate(Req req) {
        Store st = req.store();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Row top : st.where("cate", "pid", "0")) all.addAll(cates(st, top.id()));
        all.sort(Comparator.comparingInt((Map<String, Object> m) -> (Integer) m.get("choose_num")).reversed());
        return Reply.ok(all.subList(0, Math.min(HOT_CATES, all.size())));
    }

    /** The top-level categories, each with its sub-categories in children_task. */
    static Reply taskCate(Req req) {
        List<Map<String, Object>> tops = cates(req.store(), "0");
        for (Map<String, Object> top : tops) top.put("children_task", cates(req.store(), (String) top.get("id")));
        return Reply.ok(tops);
    }

    /** The sub-categories of id, each with isChecked 1 when the token's user has chosen it as a skill (0 without a user). */
    static Reply secondSkill(Req req) {
        Row u = req.userOrNull();
        Store st = req.store();
        List<Map<String, Object>> list = cates(st, req.need("id"));
        for (Map<String, Object> m : list)
            m.put("isChecked", u != null && skill(st, u, (String) m.get("id")) != null ? "1" : "0");
        return Reply.ok(list);
    }

    static Row skill(Store st, Row u, String cateId) {
        return AccountApi.find(st, "user_skill", s -> s.is("uid", u.id()) && s.is("cate_id", cateId));
    }

    /** id: adds the category to the user's skills; cancel_id: takes it off. 1001 for no such sub-category. */
    static Reply skillSave(Req req) {
        Row u = req.user();
        Store st = req.store();
        String cancel = req.param("cancel_id", ""), id = cancel.isEmpty() ? req.need("id") : cancel;
        Row cate = st.byId("cate", id);
        if (cate == null || cate.is("pid", "0")) return Reply.error(ApiError.BAD_INPUT, "技能不存在");
        Row have = skill(st, u, id);
        if (!cancel.isEmpty() && have != null) st.rows("user_skill").remove(have);
        if (cancel.isEmpty() && have == null) st.insert("user_skill", Row.of("uid", u.id(), "cate_id", id));
        return Reply.ok("保存成功", new LinkedHashMap<>());
    }

    // ---- districts (table area) ----

    /** The provinces (upid 0), each with its cities in child; ids as numbers. */
    static Reply district(Req req) {
        Store st = req.store();
        List<Map<String, Object>> provinces = new ArrayList<>();
        for (Row p : st.where("area", "upid", "0")) {
            Map<String, Object> m = area(p);
            m.put("child", st.where("area", "upid", p.id()).stream().map(InfoApi::area).toList());
            provinces.add(m);
        }
        return Reply.ok(provinces);
    }

    static Map<String, Object> area(Row a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.num("id"));
        m.put("upid", a.num("upid"));
        m.put("name", a.str("name"));
        return m;
    }

    // ---- help, feedback, messages ----

    /** Help articles (table help), paged: data {data:[{title, content}], total, ...}. */
    static Reply helpCenter(Req req) {
        req.user();
        return Reply.ok(Page.of(req.store().rows("help").stream().map(h -> h.pick("id", "title", "content")).toList(), req));
    }

    static final int FEEDBACK_MAX = 500;

    /** desc: the feedback text, kept with the user; 1001 when empty, 1060 when longer than FEEDBACK_MAX. */
    static Reply feedbackInfo(Req req) {
        Row u = req.user();
        String desc = req.need("desc").strip();
        if (desc.length() > FEEDBACK_MAX) return Reply.error("1060", "反馈意见不能超过" + FEEDBACK_MAX + "字");
        req.store().insert("feedback", Row.of("uid", u.id(), "desc", desc, "created_at", Store.now()));
        return Reply.ok("提交成功", new LinkedHashMap<>());
    }

    /**
     * The user's system messages (table sys_message) of messageType (1 system notices, 2 trade
     * notices; all when empty), newest first, paged: data {message_list: {data:[...], total, ...}}.
     */
    static Reply messageList(Req req) {
        Row u = req.user();
        String type = req.param("messageType", "");
        List<Row> rows = req.store().where("sys_message", m -> m.is("uid", u.id()) && (type.isEmpty() || m.is("message_type", type)));
        rows.sort(Comparator.comparing((Row m) -> m.str("receive_time")).reversed());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("message_list", Page.of(rows, req));
        return Reply.ok(data);
    }
}
