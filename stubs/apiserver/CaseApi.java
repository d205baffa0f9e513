// Stand-in for the marketplace API server (the real one can't be had here); used by the tests and
// the start command. Case endpoints (CaseDP) and the witkey profile (WitKeyDP). Table cases, which
// the shops' success lists show too (type 1 added by the witkey, 2 from a task; pub_uid = who
// published it); a witkey's tags are the categories of their user_skill rows.
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CaseApi {
    static final String NO_PICTURE = "1024";
    static final String NO_ID = "1061";
    static final String UNKNOWN_ID = "1062";

    private CaseApi() {}

    static void register(ApiServer s) {
        s.route("user/personCase", CaseApi::personCase);
        s.route("user/caseInfo", CaseApi::caseInfo);
        s.route("user/addCase", CaseApi::addCase);
        s.route("user/workerDetail", CaseApi::workerDetail);
    }

    /** The user's cases, newest first, paged. */
    static Reply personCase(Req req) {
        Row u = req.user();
        return Reply.ok(Page.of(cases(req.store(), u.id()), req));
    }

    /** One case (id); counts a view. */
    static Reply caseInfo(Req req) {
        Row c = req.store().byId("cases", req.need("id"));
        if (c == null) throw new ApiError(ApiError.BAD_INPUT, "案例不存在");
        c.set("view_count", c.num("view_count") + 1);
        return Reply.ok(c.view());
    }

    /** A case of the user: title, cate_id, desc (1001 when missing or unknown) and the picture pic (1024 when missing). */
    static Reply addCase(Req req) {
        Row u = req.user();
        Store st = req.store();
        String title = req.need("title"), desc = req.need("desc"), cate = req.need("cate_id");
        if (st.byId("cate", cate) == null) throw new ApiError(ApiError.BAD_INPUT, "分类不存在");
        Upload pic = req.file("pic");
        if (pic == null || pic.bytes().length == 0) throw new ApiError(NO_PICTURE, "请上传案例图片");
        Row c = st.insert("cases", Row.of("uid", u.id(), "title", title, "desc", desc, "url", "", "pic", st.saveFile(pic),
                "cate_id", cate, "type", 1, "pub_uid", u.id(), "view_count", 0, "created_at", Store.now()));
        return Reply.ok("添加成功", Map.of("id", c.id()));
    }

    /**
     * A witkey (id; 1061 when empty, 1062 when unknown): nickname, avatar, focused (the token's
     * user follows them, table attention: uid, focus_uid), tagName [names], percent, taskNum
     * (works chosen), mean scores received as a witkey, caseInfo [cases].
     */
    static Reply workerDetail(Req req) {
        Store st = req.store();
        String id = req.param("id", "");
        if (id.isEmpty()) throw new ApiError(NO_ID, "传送参数不能为空");
        Row w = st.byId("user", id);
        if (w == null) throw new ApiError(UNKNOWN_ID, "传送参数错误");
        Row viewer = req.userOrNull();
        List<Row> ratings = st.where("evaluation", r -> r.is("to_uid", id) && r.is("role", "worker"));
        Map<String, Object> m = w.pick("id", "nickname", "avatar");
        boolean focused = viewer != null && !st.where("attention", a -> a.is("uid", viewer.id()) && a.is("focus_uid", id)).isEmpty();
        m.put("focused", focused ? 1 : 0);
        List<String> tags = new ArrayList<>();
        for (Row t : st.where("user_skill", "uid", id)) tags.add(MallApi.cateName(st, t.str("cate_id")));
        m.put("tagName", tags);
        m.put("percent", percent(st, id));
        m.put("taskNum", st.where("work", x -> x.is("uid", id) && x.is("status", 1)).size());
        for (String s : new String[] {"speed_score", "attitude_score", "quality_score"}) m.put(s, AccountApi.mean(ratings, s));
        m.put("caseInfo", cases(st, id));
        return Reply.ok(m);
    }

    // ---- the witkey's record, shared with work endpoints ----

    /** Percent of good (type 1) ratings the user received as a witkey, as MallApi.percent counts. */
    static long percent(Store st, String uid) {
        return MallApi.percent(st.where("evaluation", r -> r.is("to_uid", uid) && r.is("role", "worker")));
    }

    /** Jobs the witkey has finished: chosen works of ended tasks and completed hires. */
    static int completed(Store st, String uid) {
        return st.where("work", w -> w.is("uid", uid) && w.is("status", 1)
                && st.byId("task", w.str("task_id")).is("status", TaskApi.ENDED)).size()
                + st.where("employ", e -> e.is("employee_uid", uid) && e.is("status", HireApi.DONE)).size();
    }

    private static List<Row> cases(Store st, String uid) {
        List<Row> out = st.where("cases", "uid", uid);
        out.sort((a, b) -> b.str("created_at").compareTo(a.str("created_at")));
        return out;
    }
}
